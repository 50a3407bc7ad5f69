/*
 * Shows a drop-down popup below an anchor view with up to three entries, chosen by the codes
 * passed in, and turns a tap on an entry into a Handler message carrying that entry's code. The
 * constructor only stores the context, handler, code array, screen width and anchor. showPopWindow
 * builds and shows the window and registers this object as the entries' click listener. onClick
 * then dismisses the window before sending 6, 7 or 8 to the handler.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.pelveno.fang_com.R;

/*自定义popwindows*/
public class CustomPopwindows implements View.OnClickListener{
	private Context mContext;
	private Handler mHandler;
	private PopupWindow popView;
	/**
	 * Codes that decide which entries appear; values other than 6, 7 and 8 are ignored.
	 */
	private int[] mWhichEventClickIdList;
	/**
	 * These three codes are both the keys that make entries visible and the what values of the
	 * messages sent.
	 */
	private int APPLY_LEAVE_PROCESS=6;
	private int SCAN=7;
	private int PHONE_SIGN=8;
	private View mView;
	private int mScreenWidth;
	public CustomPopwindows(Context mContext,Handler mHandler,int[] mWhichEventClickIdList,int mScreenWidth,View mView){
		this.mContext=mContext;
		this.mHandler=mHandler;
		this.mWhichEventClickIdList=mWhichEventClickIdList;
		this.mView=mView;
		this.mScreenWidth=mScreenWidth;
	}
	/*展示PopWindows*/
	public void showPopWindow(){
		 View view = LayoutInflater.from(mContext).inflate(R.layout.initiate_process_popview_item, null);
		 LinearLayout ll_scan=(LinearLayout)view.findViewById(R.id.ll_scan);
		 LinearLayout ll_initiate_apply_process=(LinearLayout)view.findViewById(R.id.ll_initiate_apply_process);
		 LinearLayout ll_phone_sign=(LinearLayout)view.findViewById(R.id.ll_phone_sign);
		 // Every entry starts hidden, so only codes present in the array reveal one; an empty
		 // array gives a popup with no entries.
		 ll_scan.setVisibility(View.GONE);
		 ll_initiate_apply_process.setVisibility(View.GONE);
		 ll_phone_sign.setVisibility(View.GONE);
		 for(int i=0;i<mWhichEventClickIdList.length;i++){
			 // A SCAN code shows only the scan entry, the inner checks handle every other code,
			 // and a repeated code just sets VISIBLE again.
			 if(mWhichEventClickIdList[i]==SCAN){
				 ll_scan.setVisibility(View.VISIBLE);
			 }else{
				 if(mWhichEventClickIdList[i]==APPLY_LEAVE_PROCESS){
					 ll_initiate_apply_process.setVisibility(View.VISIBLE); 
				 }
				 if(mWhichEventClickIdList[i]==PHONE_SIGN){
					 ll_phone_sign.setVisibility(View.VISIBLE); 
				 }
			 }
		 }
	     popView=new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	     // The non-null background, together with outside-touchable, lets a touch outside the
	     // window dismiss it.
	     popView.setBackgroundDrawable(new ColorDrawable(0));
	     popView.setOutsideTouchable(true);
	     popView.setFocusable(true);
		 // The content was just inflated and not yet laid out, so view.getWidth() is 0 here and
		 // the x offset comes to half the screen width, e.g. 540 on a 1080-pixel screen.
		 popView.showAsDropDown(mView, mScreenWidth / 2 - view.getWidth(),0);
	     popView.update();
	     view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Clears popView after dismissing, so later onClick calls skip their dismiss;
				// returning false leaves the touch event unconsumed.
				if(popView!=null&&popView.isShowing()){
				  popView.dismiss();  
				  popView=null;
				}	
				return false;
			}
		 });
	   ll_scan.setOnClickListener(this);
	   ll_initiate_apply_process.setOnClickListener(this);
	   ll_phone_sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_initiate_apply_process:
			 // Each case closes the window before posting, using the same code that made the entry
			 // visible as the message's what value.
			 if(popView!=null&&popView.isShowing()){
				  popView.dismiss();  
			 }	
			 mHandler.obtainMessage(APPLY_LEAVE_PROCESS).sendToTarget();
			 break;
		case R.id.ll_scan:
			if(popView!=null&&popView.isShowing()){
				  popView.dismiss();  
			 }	
			 mHandler.obtainMessage(SCAN).sendToTarget();
			 break;
		case R.id.ll_phone_sign:
			if(popView!=null&&popView.isShowing()){
				  popView.dismiss();  
			 }	
			 mHandler.obtainMessage(PHONE_SIGN).sendToTarget();
			 break;
		default:
			break;
		}
	}

}
