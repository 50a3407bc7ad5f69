/*
 * Shows a gesture-password settings screen whose switch image and "modify" row follow a
 * "button_state" string kept in the "GesturePassWord" shared preferences. initView reads that
 * state once and draws the switch, and it also keeps the preferences editor for later writes.
 * onActivityResult writes "off" or "on" back when a result arrives under request code 0 or 1, then
 * redraws the switch and row. Tapping the modify row opens GestureVerifyNewActivity with flag
 * "modify". The title back button and the hardware back key both go through backToMainActivity.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;
import cn.com.pelveno.fang_com.utils.MyTextView;

/**
 * 手势密码
 * 
 */
public class GesturePasswordActivity extends InitActivity implements
        View.OnClickListener, ActivityInterface {
    /**
     * Switch image; its background drawable is the only on-screen sign of the on/off state.
     */
    private ImageButton group_chat_stick;
    /**
     * Set true whenever the switch is drawn off and false when it is turned on, so it is the
     * inverse of the on state.
     */
    private boolean isChecked = false;
    private RelativeLayout modifyGesture;
    /**
     * Created in initView so that onActivityResult can write to the same preferences file; it
     * relies on initView having run first.
     */
    private SharedPreferences.Editor editor;
    /**
     * Request codes matched in onActivityResult; code 0 turns the switch off and code 1 turns it
     * on.
     */
    private final int REQUESTCODE_SWITCH_OFF = 0;
    private final int REQUESTCODE_SWITCH_ON = 1;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        initView();
        initData();

    }

    @Override
    public void initView() {
        SharedPreferences userInfoShare = getSharedPreferences(
                "GesturePassWord",
                Context.MODE_PRIVATE);
        editor = userInfoShare.edit();
        // A missing key reads as "", which falls into the else branch below, so a first visit
        // shows the switch as on.
        String button_state = userInfoShare.getString("button_state", "");
        if(TextUtils.isEmpty(button_state)){
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
        title.setText(R.string.gesture_password_Str);
        title.setVisibility(View.VISIBLE);
        modifyGesture = (RelativeLayout) findViewById(R.id.modify_gesture_password_layout);
        modifyGesture.setOnClickListener(this);
        group_chat_stick = (ImageButton) this
                .findViewById(R.id.group_chat_stick);
        // Drawn from the stored state: off hides the modify row, anything else shows it as on.
        if ("off".equals(button_state)) {
            group_chat_stick.setBackgroundResource(R.drawable.switch_off);
            modifyGesture.setVisibility(View.GONE);
            isChecked = true;
        } else {
            group_chat_stick.setBackgroundResource(R.drawable.switch_on);
            modifyGesture.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_imageButton:
            backToMainActivity();
            break;
        case R.id.modify_gesture_password_layout:
            // The modify row opens the verify screen as a plain start; the string extra "modify"
            // tells it which mode to use.
            Intent intent = new Intent(GesturePasswordActivity.this,
                    GestureVerifyNewActivity.class);
            intent.putExtra("flag",
                    "modify");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Only an OK result changes anything. It stores "off", blanks the stored "password" and
        // commits synchronously before redrawing.
        case REQUESTCODE_SWITCH_OFF:
            if (resultCode == Activity.RESULT_OK) {
                editor.putString("button_state", "off");
                editor.putString("password", "");
                editor.commit();
                group_chat_stick.setBackgroundResource(R.drawable.switch_off);
                modifyGesture.setVisibility(View.GONE);
                isChecked = true;
            }
            break;
        // Turning the switch on stores "on" but leaves "password" as it is.
        case REQUESTCODE_SWITCH_ON:
            if (resultCode == Activity.RESULT_OK) {
                editor.putString("button_state", "on");
                editor.commit();
                group_chat_stick.setBackgroundResource(R.drawable.switch_on);
                modifyGesture.setVisibility(View.VISIBLE);
                isChecked = false;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title button so the slide animation applies, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMainActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * onBackPressed runs first; overridePendingTransition then sets the exit animation for that
     * close.
     */
    private void backToMainActivity() {
        this.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
