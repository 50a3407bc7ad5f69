/*
 * Displays one help-center question and its answer, both taken from the launching Intent's
 * "question" and "answor" string extras. The back button finishes the screen with a right-slide
 * animation.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

/**
 * 使用说明详情
 */
public class InstructionDetailActivity extends InitActivity {
	private TextView tv_Q;
	private TextView tv_A;
	private TextView tvA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction_detail);

		ImageButton backButton = (ImageButton)findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		MyTextView title = (MyTextView)findViewById(R.id.name_title_main_textView);
		title.setText(R.string.help_center);
		title.setVisibility(View.VISIBLE);
		
		tv_Q = (TextView) findViewById(R.id.tv_Q);
		tv_A = (TextView) findViewById(R.id.tv_A);
		tvA = (TextView) findViewById(R.id.tvA);
		// tvA is a separate bold label; the answer text itself goes into tv_A.
		tvA.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		Intent intent = getIntent();
		String question = intent.getStringExtra("question");
		String answor = intent.getStringExtra("answor");
		// If the "question" extra is missing, the string concatenation renders "Q: null".
		tv_Q.setText("Q: "+question);
		tv_A.setText(answor);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
