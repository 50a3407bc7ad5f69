/*
 * Shows a static about screen: onCreate inflates the layout and calls initView, which makes the
 * title bar's left button a back control and sets the title. That button and the hardware back key
 * both go through backToMainActivity, which closes the screen with a right-slide transition.
 */
package cn.com.pelveno.fang_com.mobile_token.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

/**
 *  
 *  @说明:    手机令牌的关于界面.
 *  
 */
public class MoblieTokenAboutActivity extends InitActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moble_token_about);
        // Must follow setContentView, because initView looks up its views with findViewById and
        // would get null before the layout is set.
        initView();
    }

    public void initView() {
        ImageButton imgBtnLeft = (ImageButton) findViewById(R.id.title_left_imageButton);
        imgBtnLeft.setBackgroundResource(R.drawable.back_click_file);
        imgBtnLeft.setVisibility(View.VISIBLE);
        imgBtnLeft.setOnClickListener(this);
        MyTextView nameTitle = (MyTextView) findViewById(R.id.name_title_main_textView);
        nameTitle.setText("关于");
        nameTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToMainActivity();
                break;
            default:
                break;
        }
    }

    private void backToMainActivity() {
        finish();
        // Applied right after finish so this close uses the push-right animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 点击返回键返回主页面
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMainActivity();
        }
        // The key event still reaches super after finishing, so default key handling also runs.
        return super.onKeyUp(keyCode, event);
    }
}
