/*
 * Shows the details of one salary withdrawal, taking the bank tail number, amount and payout
 * method as string extras from the launching Intent. onCreate wires the title bar and the complete
 * button in initView, then fills the text views in initData. The back and complete buttons both
 * close the screen, and the right title button opens the wallet explanation screen.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;

public class MySalaryWithdrawDetailsActivity extends InitActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_details);
		// onClick uses mContext to build the Intent for the explanation screen, so it must be set
		// before any click can occur.
		mContext = this;
		initView();
		initData();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		ImageButton backIb = (ImageButton) findViewById(R.id.title_left_imageButton);
		backIb.setVisibility(View.VISIBLE);
		backIb.setBackgroundResource(R.drawable.back_click_file);
		backIb.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.name_title_main_textView);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.withdraw_details);
		
		ImageButton ibRightBtn=(ImageButton) findViewById(R.id.title_right_imageButton);
		ibRightBtn.setVisibility(View.VISIBLE);
		ibRightBtn.setBackgroundResource(R.drawable.ic_about);
		ibRightBtn.setOnClickListener(this);
		
		
		Button compeleteBt = (Button) findViewById(R.id.compelete);
		compeleteBt.setOnClickListener(this);
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		TextView backAccoutTv = (TextView) findViewById(R.id.bank_name_tail_number);
		TextView withdrawMoneyTv = (TextView) findViewById(R.id.salary_withdraw_money);
		TextView payOutWayTv=(TextView) findViewById(R.id.tv_pay_out_way);
		// A missing or empty "banknum" clears the label, so no half-filled prefix is shown.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("banknum"))){
			backAccoutTv.setText("工商银行尾号："+getIntent().getStringExtra("banknum"));
		}else{
			backAccoutTv.setText("");
		}
		
		// An amount such as "250" is shown as "250元"; without one a placeholder is shown instead.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("recordmoney"))){
			withdrawMoneyTv.setText(getIntent().getStringExtra("recordmoney")+"元");
		}else{
			withdrawMoneyTv.setText("￥"+" --");
		}
		
		// Unlike the other two fields, an empty "payoutway" leaves whatever text the layout
		// defines.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("payoutway"))){
			payOutWayTv.setText(getIntent().getStringExtra("payoutway"));
		}
		
	}
	@Override
	public void onClick(View v) {
		// Back and complete behave the same: close with the slide-right animation. Only the right
		// button keeps this screen open underneath.
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.compelete:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.title_right_imageButton://跳转到帮助界面
			
			Intent intent=new Intent(mContext,MyWalleteExplanationActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}


	
}
