/*
 * Reads the default display's size in pixels through the context's WindowManager; each call
 * fetches fresh metrics and keeps them in the shared static fields, which only hold the latest
 * result.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 用来测量手机屏幕的宽高
 **/
public class MobileMetrics{
	
	private static WindowManager wmManager=null;
	
	private static DisplayMetrics metric=null;

	/**
	 * 得到手机的屏幕宽度 (单位：像素)
	 * @param context
	 * @return 手机的屏幕宽度 (单位：像素)
	 */
	public static int getScreenWidth(Context context){	
		wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
		metric = new DisplayMetrics();
		// getMetrics fills metric in place, so widthPixels is only meaningful after this call.
		wmManager.getDefaultDisplay().getMetrics(metric);
		int width =metric.widthPixels;
		return width;
	}

	/**
	 * 得到手机的屏幕高度 （单位：像素）
	 * @param context
	 * @return 手机的屏幕高 (单位：像素)
	 */
	public static int getScreenHight(Context context){
		wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
		metric = new DisplayMetrics();
		wmManager.getDefaultDisplay().getMetrics(metric);
		int height =metric.heightPixels;
		return height;
	}
}
