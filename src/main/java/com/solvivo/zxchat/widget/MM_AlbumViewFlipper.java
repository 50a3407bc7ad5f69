/*
 * Full-screen picture album. setValues inflates one item per Chat in the list, each holding an
 * MM_Album_ImageView that loads its picture alongside a progress view. It adds the items in list
 * order and shows the chosen one. currentPostion follows each showNext and showPrevious call.
 * onTouchEvent acts on the image of the displayed child: it zooms with a two-finger pinch and, on
 * release, slides an image larger than the screen back vertically so no gap shows above or below
 * it.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.util.List;

public class MM_AlbumViewFlipper extends ViewFlipper {
	private LayoutInflater layoutInflater;
	private MM_Album_ImageView mmai_view;
	private MM_Album_ImageView iv_chat_pic_album_item;
	private View ll_chat_pic_album_item_pb;
	private Context mContext;
	private List<Chat> mlist;
	private int currentPostion;
	private View AlbumView;

	private android.widget.LinearLayout.LayoutParams layoutParams;

	private static final int MAX_CHILD_COUNT = 5;
	private static final int HALF_MAX_CHILD_COUNT = 2;

	public MM_AlbumViewFlipper(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private final String TAG = "MM_AlbumViewFlipper";
	/**
	 * Finger distance at the start of a pinch. Zero means no baseline yet, so the next two-finger
	 * move sets it.
	 */
	float baseValue = 0.0F;
	/**
	 * Image scale captured on ACTION_DOWN; the pinch ratio multiplies this value.
	 */
	float originalScale = 0.0F;

	private void init() {
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Position must be a valid index into list, since child i shows list item i.
	 */
	public void setValues(List<Chat> list, int Position) {
		mlist = list;
		for (int i = 0; i < mlist.size(); i++) {
			addSetImageView(i, i);
		}
		this.setDisplayedChild(Position);
		currentPostion = Position;
	}

	private void addSetImageView(int listPosition, int index) {
		AlbumView = layoutInflater.inflate(R.layout.zxchat_chat_pic_album_item, null);
		iv_chat_pic_album_item = (MM_Album_ImageView) AlbumView.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb = AlbumView.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(mlist.get(listPosition), ll_chat_pic_album_item_pb);
		MM_AlbumViewFlipper.this.addView(AlbumView, index, layoutParams);
	}

	@Override
	public void showNext() {
		currentPostion++;
		
		super.showNext();
	}

	@Override
	public void showPrevious() {
		currentPostion--;
		
		super.showPrevious();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no displayed child, the event is consumed and nothing else happens.
		if (getChildAt(getDisplayedChild()) == null) {
			return true;
		} else {
			mmai_view = (MM_Album_ImageView) getChildAt(getDisplayedChild()).findViewById(R.id.iv_chat_pic_album_item);
		}
		int pointIndex = 0;
		int pointIndex2 = 1;
		// Only ACTION_MOVE falls through to the pinch code below. Other actions, including a
		// second finger going down or up, return false here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			baseValue =0f;
			originalScale = mmai_view.getScale();
			break;
		}
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP: {
			final float scaleWidth = mmai_view.getScale() * mmai_view.getImageWidth();
			final float scaleHeight = mmai_view.getScale() * mmai_view.getImageHeight();
			// An image that fits within the screen in both dimensions needs no correction.
			if ((int) scaleWidth  <= ChatManager.screenWidth
					&& (int) scaleHeight <=ChatManager.screenHeight ) {
				return false;
			}
			Matrix mMatrix = mmai_view.getImageMatrix();
			float[] values = new float[9];
			mMatrix.getValues(values);
			// 获得y坐标的偏移距离
			float transY = values[5];
			float transY2 = transY + scaleHeight;
			// 超出上下边界时移回屏幕内
			if (transY > 0f) {
				// A gap above the image moves it up by transY; with scaled height 2400 and transY
				// 100, it moves up by 100.
				mmai_view.postTranslateDur(-transY, 200);
			}
			// A gap below the image moves it down. With screen height 1920, scaled height 2400 and
			// transY -600, the bottom is at 1800, so the image moves down by 120.
			if (transY2 < ChatManager.screenHeight) {
				mmai_view.postTranslateDur((ChatManager.screenHeight) - transY2, 200);
			}
			return false;
		}
		default:
			return false;
		}
		// 双指移动时缩放图片
		if (event.getPointerCount() == 2) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX(pointIndex) - event.getX(pointIndex2);
				float y = event.getY(pointIndex) - event.getY(pointIndex2);
				float value = (float) Math.sqrt(x * x + y * y);
				if (baseValue == 0) {
					baseValue = value;
				} else {
					// Zoom is the current distance over the baseline, times originalScale: 200 px
					// growing to 300 px gives 1.5 times originalScale. The focus point, x2 + (x1 -
					// x2), is the first pointer's position.
					float scale = value / baseValue;
					mmai_view.zoomTo(originalScale * scale, event.getX(pointIndex2) + x, event.getY(pointIndex2) + y);
				}
			}
			return true;
		}
		return false;
	}
}
