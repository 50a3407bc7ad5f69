/*
 * Emoji keyboard that pages six grids of emoji pictures through a ViewPager with six indicator
 * dots, and edits a bound EditText when an item is tapped. The page listener records the current
 * page in emojiCurrentPage. Each grid's click handler uses that page and the tapped position to
 * pick a word from ChatEmojiConstants.EMOJI_WORD. It then inserts the word at the caret or over
 * the selection, or deletes backwards. After each edit, the resulting text and caret offset go to
 * the ICoallBack set through setonCallBack, which must be set before the first tap. Only the
 * three-argument constructor inflates and wires the views.
 */
package com.solvivo.zxchat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatEmojiConstants;
import com.solvivo.zxchat.adapter.ChatEmojiAdapter;
import com.solvivo.zxchat.adapter.ChatEmojiPagerAdapter;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {
	private ViewPager pager_emoji;

	private ImageView emoji_dot_1, emoji_dot_2, emoji_dot_3, emoji_dot_4, emoji_dot_5, emoji_dot_6;
	private Context mContext;
	private EditText mEditText;
	/**
	 * Caret offset after the last edit. It is written by the click handler and by deleteEmojiText,
	 * and passed to the callback.
	 */
	private int mPosition;
	/**
	 * Page index set by onPageSelected. It starts at 0, matching the pager's first page before any
	 * swipe.
	 */
	private int emojiCurrentPage;
	
	public String str;
	
	public interface ICoallBack{
		public void onCallBack(String text,int position);
	}
	
	ICoallBack icallBack = null;
	public void setonCallBack(ICoallBack iBack){
		this.icallBack = iBack;
	}
	
	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	public EmojiView(Context context, AttributeSet attrs, EditText editText) {
		super(context, attrs);
		this.mContext = context;
		this.mEditText = editText;
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		inflate(context, R.layout.emoji_view, this);
		pager_emoji = (ViewPager) this.findViewById(R.id.pager_emoji);
		emoji_dot_1 = (ImageView) this.findViewById(R.id.iv_emoji_dot_1);
		emoji_dot_2 = (ImageView) this.findViewById(R.id.iv_emoji_dot_2);
		emoji_dot_3 = (ImageView) this.findViewById(R.id.iv_emoji_dot_3);
		emoji_dot_4 = (ImageView) this.findViewById(R.id.iv_emoji_dot_4);
		emoji_dot_5 = (ImageView) this.findViewById(R.id.iv_emoji_dot_5);
		emoji_dot_6 = (ImageView) this.findViewById(R.id.iv_emoji_dot_6);
		
		List<View> viewList = new ArrayList<View>();
		// Builds six pages, i from 0 to 5, each with its own grid and an adapter for page i.
		for (int i = 0; i <= 5; i++) {
			// i为第几页
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_emoji_viewpager_item, null);
			GridView gridView = (GridView) convertView.findViewById(R.id.chat_emoji_grid);
			// 表情列表
			
			gridView.setAdapter(new ChatEmojiAdapter(mContext, ChatEmojiConstants.EMOJI_PIC, i, 5));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mEditText != null) {
						Editable mEditable = mEditText.getText();
						String emojiStr = null;
						String text = mEditText.getText().toString();
						int start = mEditText.getSelectionStart();
						int end = mEditText.getSelectionEnd();
						if (start == end) {
							// Position 20 on every page, and position 5 on the last page, act as
							// the delete key. Any other position maps to word index
							// page*20+position; for example, page 2, position 3 gives
							// EMOJI_WORD[43].
							if (position != 20 && !(emojiCurrentPage == 5 && position == 5)) {
								emojiStr = ChatEmojiConstants.EMOJI_WORD[emojiCurrentPage*20+position];
								mEditable.insert(start,emojiStr);
								// The caret moves to just past the inserted word: inserting a
								// 7-character word at offset 3 gives mPosition 10.
								mPosition = start + emojiStr.length();
								text = mEditable.toString();
								
								icallBack.onCallBack(text, mPosition);
	
							} else {
								if (!StringUtils.isNullOrEmpty(text) && start != 0) {
									// The editable is not changed here. Only the returned string,
									// with the token or character before the caret removed,
									// reaches the callback. Nothing happens at offset 0 or on
									// empty text.
									text = deleteEmojiText(text, start);
									
									icallBack.onCallBack(text, mPosition);
								}
							}
						} else {
							if (position != 20 && !(emojiCurrentPage == 5 && position == 5)) {
								emojiStr = ChatEmojiConstants.EMOJI_WORD[emojiCurrentPage*20+position];
								// With a selection, the emoji replaces the selected range and the
								// caret lands right after it.
								mEditable.delete(start, end);
								mEditable.insert(start, emojiStr);
								text = mEditable.toString();
								
								mPosition = start + emojiStr.length();
								
								icallBack.onCallBack(text, mPosition);
								
							} else {
								// The delete key with a selection removes just the selected range
								// and leaves the caret at its start.
								mEditable.delete(start, end);
								text = mEditable.toString();
								mPosition = start;
								
								icallBack.onCallBack(text, mPosition);
							}
						}
					} 
				}
			});
			viewList.add(convertView);
		}

		pager_emoji.setAdapter(new ChatEmojiPagerAdapter(viewList));
		pager_emoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Item clicks read this field, not the loop index of the grid, to choose the word.
				emojiCurrentPage = position;
				// All six dots are switched off first, so only the dot for the selected page stays
				// on.
				emoji_dot_1.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				emoji_dot_2.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				emoji_dot_3.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				emoji_dot_4.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				emoji_dot_5.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				emoji_dot_6.setImageResource(R.drawable.zxchat_emoji_pointer_off);
				switch (position) {
				case 0:
					emoji_dot_1.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				case 1:
					emoji_dot_2.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				case 2:
					emoji_dot_3.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				case 3:
					emoji_dot_4.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				case 4:
					emoji_dot_5.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				case 5:
					emoji_dot_6.setImageResource(R.drawable.zxchat_emoji_pointer_on);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 删除光标前的表情或字符
	 * 
	 * @param text
	 *            目标字符串
	 * @param start
	 *            光标位置
	 * @return 删除表情后的字符
	 */
	private String deleteEmojiText(String text, int start) {
		String subString = null;
		if (!"".equals(text)) {
			// mPosition starts at the caret and drops by one for each removed character, so it
			// ends at the new caret.
			mPosition = start;
			String head = text.substring(0, start);
			String behindtext = text.substring(start, text.length());
			// A head ending in "]" with a "[" before it is treated as one emoji token and removed
			// back through the nearest "[". For "ab[smile]" with the caret at 9 this gives "ab" and mPosition 2.
			if (head.endsWith("]") && head.lastIndexOf("[") >= 0) {
				subString = head;
				// Characters are stripped from the end of head one at a time until what remains
				// ends with "[", which is then removed as well.
				for (int i = 0; i < head.length(); i++) {
					subString = subString.substring(0, subString.length() - 1);
					mPosition = mPosition - 1;
					if (subString.endsWith("[")) {
						subString = subString.substring(0, subString.length() - 1);
						mPosition = mPosition - 1;
						break;
					}
				}
				subString += behindtext;
			} else {
				StringBuilder subStringbuilder = new StringBuilder(text);
				// Otherwise only the single character before the caret goes: "abc" with the caret
				// at 2 becomes "ac" with mPosition 1.
				subStringbuilder.deleteCharAt(start - 1);
				subString = subStringbuilder.toString();
				mPosition = start -1;
			}
		}else {
			// Empty text yields an empty result with the caret at 0.
			subString  = "";
			mPosition = 0;
		}
		return subString;
	}
}
