/*
 * Two storage helpers. One prepares the image directory on external storage when it is mounted.
 * The other reads and writes one private file in the app's files directory, holding the platform
 * data as a single string. Reading returns "" when the file is missing or an I/O error occurs.
 * Saving skips empty input and otherwise overwrites the whole file.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileOperatUtils {

	/** 平台数据文件名 */
	private static String mFileName = "executive_platform_data";
	
	/**
	 * 禁止外部new该类
	 */
	private FileOperatUtils() {
		
	}

	/**
	 * SD卡存在创建文件
	 */
	public static String hasSDcardOnCreateFile() {
		// Stays "" when no storage is mounted, so callers must check for an empty path before
		// using it.
		String fileDirName = "";
		
		if (hasSdcard()) {
			fileDirName = Constant.STORAGE_IMAGE_PATH_STR;
			File file = new File(fileDirName);

			if (!file.exists()) {
				// mkdirs also creates any missing parent directories of the image path.
				file.mkdirs();
			}
		}
		
		return fileDirName;
	}

	/**
	 * 是否有SD卡的判断
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 取得平台数据
	 */
	public static String getPlatformsData(Context context) {
		
		String dataJson = "";
		try {
			File file = new File(context.getFilesDir(), mFileName);
			// A missing file means nothing was saved yet. It returns "" without opening a stream,
			// so no FileNotFoundException is thrown.
			if (!file.exists()) {
				return dataJson;
			}
			
			FileInputStream massFis = context.openFileInput(mFileName);
			
			ByteArrayOutputStream massSb = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks. A 2500-byte file takes reads of 1024, 1024 and 452 bytes,
			// then -1 ends the loop.
			byte[] massBuffer = new byte[1024];
			int readLength;
			while((readLength = massFis.read(massBuffer)) != -1) {
				massSb.write(massBuffer, 0, readLength);
			}
			massFis.close();
			
	        // Decodes with the platform default charset, the same one getBytes uses when saving,
	        // so text round-trips on one device.
	        dataJson = massSb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dataJson;
	}
	
	/**
	 * 保存平台数据
	 * 
	 * @param massJson 要保存的平台数据
	 */
	public static void savePlatformsData(Context context, String massJson) {
		if (StringUtils.isEmpty(massJson)) {
			return;
		}
		
		File file = new File(context.getFilesDir(), mFileName);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		
		try {
			//上下文对象.openFileOutput(文件名,文件模式)
			FileOutputStream fos = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
			LogManagerControl.ShowLog("FileOperatUtils", "数据被写入了！！", "V");
			fos.write(massJson.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
