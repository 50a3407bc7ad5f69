package cn.com.pelveno.fang_com.utils;

/**
 * 尺寸换算工具
 */
public class DisplayUtil {

	private DisplayUtil() {
	}

	/**
	 * dip 换算为 px
	 * 
	 * @param dipValue dip 值
	 * @param scale    屏幕密度（DisplayMetrics.density）
	 * @return px 值
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}
}
