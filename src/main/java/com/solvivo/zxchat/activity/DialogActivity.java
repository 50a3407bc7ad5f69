/*
 * Shows a non-cancelable security notice when the account has been logged in elsewhere, using the
 * intent's "text" extra or a built-in message. The static flag finished is shared by all
 * instances: if it is false when onCreate runs, the new instance finishes itself, and either way
 * it is then left false. The confirm button logs out through ChatInit, Back opens LoginActivity on
 * top of a cleared stack, and dismissal finishes the activity only once the flag is true again.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.pelveno.fang_com.login.activity.LoginActivity;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.widget.SolvivoDialog;

/**
 * 账号在其他设备登录后弹出的弹框Activity
 */
public class DialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private SolvivoDialog.Builder builder;
    private SolvivoDialog mDialog;
    private String message = "";
    Context mContext;
    /**
     * Static, so it survives between instances and tells a new one whether another dialog is still
     * open.
     */
    public static boolean finished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        final String text = getIntent().getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            message = text;
        } else {
            message = "当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服";
        }
        builder = new SolvivoDialog.Builder(this);
        initViews();
        if (!finished) {
            finished = true;
            finish();
        }
        finished = false;
    }

    private void initViews() {
        builder.setTitle("安全提示");
        builder.setMessage(message);
        // Setting the flag before logging out lets the dismiss callback finish this activity.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finished = true;
                ChatInit.LogOut(mContext);
            }
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.show();
        // The listener is attached after show, so only later dismissals reach onDismiss.
        mDialog.setOnDismissListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first press of Back is handled; held repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mDialog.dismiss();
            finished = true;
            Intent intent = new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (finished) {
            finish();
        }
    }

}
