/*
 * Replaces emoji codes in text with HTML img tags whose src is the EMOJI_PIC entry at the same
 * index as the code in EMOJI_WORD. getImageGetterInstance turns that src back into a Drawable by
 * parsing it as a resource id. For this to work, the two arrays must be index-aligned and every
 * EMOJI_PIC value must be an integer id.
 */
package com.solvivo.zxchat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.solvivo.chat.comment.ChatEmojiConstants;

/**
 * 替换Emoji符为图片工具类
 * 用法 替换字符串方法：EmojiUtils.replaceEmojiStr
 */
public class EmojiUtils {
	/**
	 * 替换Emoji表情
	 */
	public static String replaceEmojiStr(String such){
		int em_len=ChatEmojiConstants.EMOJI_WORD.length;
		// Codes are replaced in array order, and each replace call changes every occurrence of
		// that code.
		for(int i=0;i<em_len;i++){
			if(such.contains(ChatEmojiConstants.EMOJI_WORD[i])){
				such=such.replace(ChatEmojiConstants.EMOJI_WORD[i], "<img src='"+ChatEmojiConstants.EMOJI_PIC[i]+"'/>");
			}
		}
		return such;
	}
	/**
	 * 替换Emoji表情；列表中被"..."截断的半个表情符会先被去掉
	 */
	public static String replaceEmojiStr(boolean flag,String such){
		// Removes a half-cut code before "..." when its "[" lies within the last three characters.
		// For example, "hi[ab..." is checked as "hi[ab", then "hi[a", then "hi[", and becomes
		// "hi...". If no "[" is found, the text is left unchanged.
		if(flag &&such.endsWith("...")&& !such.endsWith("]...")){
			String temp_str=such;
			temp_str=temp_str.substring(0,temp_str.length()-3);
			for(int i=0;i<3&&temp_str.length()>0;i++){
				if(temp_str.endsWith("[")){
					temp_str=temp_str.substring(0,temp_str.length()-1);
					such=temp_str+"...";
					break;
				}
				temp_str=temp_str.substring(0,temp_str.length()-1);
			}
		}
		int em_len=ChatEmojiConstants.EMOJI_WORD.length;
		for(int i=0;i<em_len;i++){
			if(such.contains(ChatEmojiConstants.EMOJI_WORD[i])){
				such=such.replace(ChatEmojiConstants.EMOJI_WORD[i], "<img src='"+ChatEmojiConstants.EMOJI_PIC[i]+"'/>");
			}
		}
		return such;
	}
	/**
	 * 获取将图片资源id解析为Drawable的ImageGetter
	 */
	public static Html.ImageGetter getImageGetterInstance(final Context context,final boolean flag){
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @SuppressWarnings("deprecation")
				@Override
                public Drawable getDrawable(String source) {
                	// source must be a decimal resource id. When flag is true, the width and the
                	// height are each reduced by 10 dp.
                	int id=Integer.parseInt(source);
                    Drawable drawable = context.getResources().getDrawable(
                            id);
                    if(flag){
                    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth()-Utils.dip2px(context, 10), drawable.getIntrinsicHeight()-Utils.dip2px(context, 10));
                    }else{
                    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    }
                    return drawable;
                }
            };
		return imgGetter;
	}

}
