/*
 * Modal loading dialog that shows a message centred over a dimmed background; init sets the layout
 * and text from the constructor arguments, and the back key dismisses it and, when requested at
 * construction, also finishes the hosting Activity.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.pelveno.fang_com.R;

public class MyProgressDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private boolean isActivityFinish = false;//如果是false 则不结束Activity
    private String message = "";//要显示的信息

    public MyProgressDialog(Context context, boolean activityFinish) {
        super(context, R.style.actionSheetdialog);
        mContext = context;
        this.isActivityFinish = activityFinish;
        init();
    }

    public MyProgressDialog(Context context, boolean activityFinish, String msg) {
        super(context, R.style.actionSheetdialog);
        mContext = context;
        this.message = msg;
        this.isActivityFinish = activityFinish;
        init();
    }

    private void init() {
        setContentView(R.layout.my_progress_dialog);
        MyTextView signInBtn = (MyTextView) findViewById(R.id.login_button);
        // A null or empty message, including the empty default left by the two-argument
        // constructor, is replaced by the loading string resource.
        if (TextUtils.isEmpty(message)) message = mContext.getString(R.string.loding_Str);

        if (null != signInBtn) {
            signInBtn.setText(message);
        } else {
            signInBtn.setText("加载中...");
        }

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.CENTER;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置昏暗的背景
        wl.dimAmount = 0.7f; // 0.0为完全透明，1.0为完全不透明
        wl.format = PixelFormat.TRANSPARENT;
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                // The cast needs the context to be an Activity whenever isActivityFinish is true;
                // the key event still goes to the superclass afterwards.
                if (isActivityFinish) ((Activity) mContext).finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Any exception from showing is caught and ignored, so the caller sees no error.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        // As in show, exceptions from dismissing are caught and ignored.
        try {
            super.dismiss();
        } catch (Exception e) {

        }

    }

}
