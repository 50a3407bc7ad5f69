package cn.com.pelveno.fang_com.utils;

/**
 * 时间比较工具
 * 
 */
public class DateCompareUtils {

	/**
	 * 禁止创建实例
	 */
	private DateCompareUtils() {
	}

	/**
	 * 时间比较
	 * 
	 * @param inTime  传入时间毫秒值
	 * @return  true:当前时间已达到或超过传入时间  false:未达到传入时间
	 */
	public static boolean compareDate(long inTime) {
		
		//当前时间毫秒值
		long currentTime = System.currentTimeMillis();
		
		// Equality counts as reached, so an inTime of 0 or any past value returns true.
		boolean isExcess = (currentTime >= inTime) ? true : false; 

		return isExcess;
	}

}
