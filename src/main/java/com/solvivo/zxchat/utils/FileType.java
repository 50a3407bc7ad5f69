/*
 * Identifies image files by comparing the first bytes of the file against known signatures.
 */
package com.solvivo.zxchat.utils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 根据文件头判断图片类型
 */
public class FileType {
	/** 图片文件头（十六进制）：jpg、png、gif、bmp */
	private static final String[] IMAGE_HEADERS = { "FFD8FF", "89504E47", "47494638", "424D" };

	/**
	 * 读取文件头，是图片时返回文件头的十六进制串，否则返回 null
	 */
	public static String getFileHeader(String filePath) {
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			byte[] b = new byte[4];
			// Up to 4 bytes are read. A shorter or empty file gives fewer hex digits (n = -1 skips
			// the loop), so longer signatures cannot match.
			int n = is.read(b, 0, b.length);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n; i++) {
				// Each byte becomes two uppercase hex digits, so 4 bytes give an 8-character
				// string.
				sb.append(String.format("%02X", b[i] & 0xFF));
			}
			String header = sb.toString();
			for (String h : IMAGE_HEADERS) {
				// A prefix match lets the 2-byte and 3-byte signatures match a 4-byte header.
				if (header.startsWith(h)) {
					return header;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached for unrecognised headers and after any read error.
		return null;
	}
}
