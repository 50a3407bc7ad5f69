/*
 * Lists question-and-answer beans as rows that show only the question text. Tapping a row opens
 * InstructionDetailActivity with the question and answer as intent extras. Callers replace the
 * data with setList or append to it with putList, and both notify the list view. The backing list
 * starts empty in the constructor, so getCount is 0 until data is added.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.activity.InstructionDetailActivity;
import cn.com.pelveno.fang_com.personal_center.protocol.EachQABean;

import java.util.ArrayList;
import java.util.List;

public class InstructAdapter extends BaseAdapter {

	private Context mContext;
	private List<EachQABean> mEachBean;
	private LayoutInflater mInflater;

	public InstructAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEachBean = new ArrayList<EachQABean>();
	}

	/**
	 * A null argument is ignored and the current items stay. Otherwise the old items are cleared,
	 * and putList adds the new ones and triggers the refresh.
	 */
	public void setList(List<EachQABean> eachBeanList) {
		if (eachBeanList != null) {
			if (mEachBean != null) {
				mEachBean.clear();
			}
			putList(eachBeanList);
		}
	}

	/**
	 * Appends after any existing items; a null argument is ignored and no refresh happens.
	 */
	public void putList(List<EachQABean> eachBeanList) {
		if (eachBeanList != null) {
			mEachBean.addAll(eachBeanList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mEachBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mEachBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView != null) {
			vHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater
					.inflate(R.layout.instruction_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		}

		// question and answer are final so that the click listener below can capture this row's
		// values.
		EachQABean contentBean = mEachBean.get(position);
		final String question = contentBean.getQuestion();
		final String answer = contentBean.getAnswor();
		vHolder.tv_instruct.setText(question);
		// A new listener is set on every bind, so a recycled row opens the item it currently
		// shows, not the one it was created for.
		vHolder.rl_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, InstructionDetailActivity.class);
				// The extras use the keys "question" and "answor" exactly as spelled here, and any
				// reader of them has to use the same keys.
				intent.putExtra("question", question);
				intent.putExtra("answor", answer);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout rl_question;
		public TextView tv_instruct;

		public ViewHolder(View convertView) {
			tv_instruct = (TextView) convertView.findViewById(R.id.tv_instruct);
			rl_question = (RelativeLayout) convertView.findViewById(R.id.rl_question);
		}

	}
}
