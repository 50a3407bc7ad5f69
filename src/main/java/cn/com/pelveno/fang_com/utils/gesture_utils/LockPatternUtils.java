/*
 * Stores and checks a gesture lock. A pattern becomes one byte per cell, is hashed with SHA-1 into
 * a 40-character lowercase hex string, and only that string is kept in private shared preferences
 * under a single key. Saving overwrites any earlier pattern, checking compares hashes, and
 * clearing removes the key, which also makes savedPatternExists return false.
 */
package cn.com.pelveno.fang_com.utils.gesture_utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.List;

/**
 * 手势密码的保存和校验：只保存图案（点的顺序）的SHA-1摘要
 */
public class LockPatternUtils {

	private static final String PREF_NAME = "lock_pattern";
	private static final String KEY_PATTERN = "pattern_hash";
	private final SharedPreferences mPref;

	public LockPatternUtils(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 图案转为字节：每个点为 行*3+列
	 */
	private static byte[] patternToBytes(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell maps to 0–8 and order is kept, e.g. cells (0,0),(1,1),(2,2) give bytes
			// {0,4,8}, while the reverse order gives {8,4,0} and a different hash.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return bytes;
	}

	private static String hash(List<LockPatternView.Cell> pattern) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(patternToBytes(pattern));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte to two hex digits, e.g. -1 becomes ff
				// rather than ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 是否已设置手势密码 */
	public boolean savedPatternExists() {
		return mPref.contains(KEY_PATTERN);
	}

	/** 保存手势密码 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		mPref.edit().putString(KEY_PATTERN, hash(pattern)).commit();
	}

	/** 校验手势密码 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		// Returns false for a null pattern, and also when nothing is saved, since the hash never
		// equals a null stored value.
		return pattern != null && hash(pattern).equals(mPref.getString(KEY_PATTERN, null));
	}

	/** 清除手势密码 */
	public void clearLock() {
		mPref.edit().remove(KEY_PATTERN).commit();
	}
}
