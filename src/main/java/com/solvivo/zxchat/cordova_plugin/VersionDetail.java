/*
 * Cordova plugin that, on the action transmitVersionId, opens AppVersionDetailsActivity and hands
 * it the first JavaScript argument as the string extra versionRecodeId.
 */
package com.solvivo.zxchat.cordova_plugin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.personal_center.activity.AppVersionDetailsActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 跳转到版本详情
 */

public class VersionDetail extends CordovaPlugin {
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("transmitVersionId".equals(action)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // args.getString(0) throws JSONException when the array is empty, and execute passes
            // that exception on to Cordova. Whatever reads the extra must use this exact key
            // spelling.
            bundle.putString("versionRecodeId", args.getString(0));
            intent.putExtras(bundle);
            intent.setClass(AppAplication.context, AppVersionDetailsActivity.class);
            // Starting an activity from a context that is not an Activity needs the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppAplication.context.startActivity(intent);
        }
        // true is returned for every action name, including ones not handled above.
        return true;
    }

    /**
     * 弹出提示
     */
    private void gotoVersionDetailPage(String str, int length) {
        // length goes straight to Toast.makeText as the duration, so it should be
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(cordova.getActivity(), str, length).show();
    }

}
