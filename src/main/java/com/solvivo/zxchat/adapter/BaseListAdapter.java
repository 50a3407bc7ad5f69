package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final String TAG = getClass().getSimpleName();
	protected Context mContext;
	protected List<T> mValues;
	protected LayoutInflater mInflater;
	protected ArrayList<Chat> notReadChat;
	protected boolean divisionLineFlag;

	public BaseListAdapter(Context cx, List<T> values) {
		mContext = cx;
		mInflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mValues = values;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return (mValues != null) ? mValues.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return ((position == getCount() - 1) || mValues == null) ? null : mValues
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	protected abstract View getItemView(View convertView, int position);

	public void update(List<T> list) {
		mValues = list;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
		Log.d("wwwwwwwwwwwwwwwwwwwwwwww555", "wwwwwwwwwwwwwwwwwwwwwwww");
	}

	public void setNotReadFirstItem(ArrayList<Chat> notReadChat) {
		this.notReadChat = notReadChat;
	}

	public void setNotReadDivisionLineVisible(boolean divisionLineFlag) {
		this.divisionLineFlag = divisionLineFlag;
	}
}
