/*
 * Shows a message count in a text view as "(n)": a positive count is red, while null, empty or "0"
 * shows "(0)" in the split-line colour; the second method also sets a text size from a tag.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

/**
 * 设置 textView数据的颜色
 * 
 */
public class CoustomerTextViewColor {

	public static void setViewColor(Context context, MyTextView itv,String msgNum) {
		// A negative count such as "-2" passes this test but fails num > 0, which leaves the
		// view's text and colour unchanged; a non-numeric string makes parseInt throw
		// NumberFormatException.
		if (msgNum != null && !msgNum.equals("0") && !"".equals(msgNum)) {
			int num = Integer.parseInt(msgNum);
			if (num > 0) {
				itv.setText("(" + msgNum + ")");
				itv.setTextColor(context.getResources().getColor(
						R.color.msg_color_red));
			}
		} else {
			itv.setText("(0)");
			itv.setTextColor(context.getResources().getColor(
					R.color.split_line_color));
		}
	}
	
	
	public static void setTextViewColor(Context context, TextView itv,String msgNum, String tag) {
		if (msgNum != null && !msgNum.equals("0") && !"".equals(msgNum)) {
			int num = Integer.parseInt(msgNum);
			if (num > 0) {
				itv.setText("(" + msgNum + ")");
				itv.setTextColor(context.getResources().getColor(R.color.msg_color_red));
			}
		} else {
			itv.setText("(0)");
			itv.setTextColor(context.getResources().getColor(R.color.split_line_color));
		}
		// Tags "1", "2" and "3" give sizes 15, 13 and 11; any other tag, null included, keeps the
		// current size.
		if ("1".equals(tag)) {
			itv.setTextSize(15);
		} else if ("2".equals(tag)) {
			itv.setTextSize(13);
		} else if ("3".equals(tag)) {
			itv.setTextSize(11);
		}
	}
}
