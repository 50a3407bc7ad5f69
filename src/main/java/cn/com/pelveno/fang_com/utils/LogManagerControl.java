package cn.com.pelveno.fang_com.utils;

import android.util.Log;

public class LogManagerControl {
	
	private LogManagerControl(){

	}

	/**
	 * 
	 * @param strTag ：调试的标志，可以是类名，也可以是方法名称等等
	 * @param strInfo：调试信息
	 * @param strLevel：级别说明：
	 * V--VERBOSE ： colour：黑色
	 * D--DEBUG :  colour：蓝色
	 * I--INFO :  colour：绿色
	 * W--WARN ：colour：橙色
	 * E--ERROR ：colour：红色
	 */
	public static void ShowLog(String strTag , String strInfo, String strLevel)
	{
		/* 为了显示颜色，Log 级别
		 		V --verbose : 	黑色
				D --debug : 	蓝色
				I --info : 	绿色
				W --warn : 	橙色
				E --error : 	红色
		 */
		if (Constant.isDebug)
		{
			// Levels are compared case-insensitively. Any unrecognised level logs as an error
			// while debugging.
			if (strLevel.compareToIgnoreCase("V") == 0)
			{
				Log.v(strTag, strInfo);
			}
			else if(strLevel.compareToIgnoreCase("D") == 0)
			{
				Log.d(strTag, strInfo);
			}
			else if(strLevel.compareToIgnoreCase("I") == 0)
			{
				Log.i(strTag, strInfo);
			}
			else if(strLevel.compareToIgnoreCase("W") == 0)
			{
				Log.w(strTag, strInfo);
			}
			else
			{
				Log.e(strTag, strInfo);
			}
		}
		// 非debug状态下也输出错误日志
		if(!Constant.isDebug && strLevel.compareToIgnoreCase("E") == 0)
		{
			Log.e(strTag, strInfo);
		}
		
	} 
}
