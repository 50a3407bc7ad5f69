/*
 * Feeds a list view with MattersItemBean rows, and each row shows the item's request name. Callers
 * replace the data with setList or append to it with putList, and both refresh the list through
 * notifyDataSetChanged. getView reuses rows through a holder kept in each row's tag.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;

import java.util.ArrayList;
import java.util.List;

/*在任事宜适配器*/
public class MattersAdapter extends BaseAdapter {
	private List<MattersItemBean>mMattersItemBeans;
	private LayoutInflater mInflater;
	public MattersAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMattersItemBeans=new ArrayList<MattersItemBean>();
	}
	/**
	 * A null list is ignored and the current rows stay; otherwise the rows are cleared and
	 * refilled through putList, which sends the single change notification.
	 */
	public void setList(List<MattersItemBean> list) {
		if (list == null){
			return;
		}else {
			if (mMattersItemBeans != null){
				mMattersItemBeans.clear();
			}
			putList(list);
		}
	}
	/**
	 * Adds after the existing rows; a null list returns without notifying.
	 */
	public void putList(List<MattersItemBean> list) {
		if (list == null){
			return;
		}else{
			mMattersItemBeans.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mMattersItemBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mMattersItemBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHolder = null;
		// A reused row already carries its holder as its tag, so findViewById runs only once for
		// each inflated row.
		if(convertView != null){
			viewHolder = (ViewHodler) convertView.getTag();
		}else{
			convertView=mInflater.inflate(R.layout.item_matters_executives,null);
			viewHolder = new ViewHodler(convertView);
			convertView.setTag(viewHolder);
		}
		MattersItemBean contentBean=mMattersItemBeans.get(position);
		viewHolder.showMattersContentTv.setText(contentBean.getRequestName());
		return convertView;
	}
    class ViewHodler {
	   TextView showMattersContentTv;///办件标题	
	   public ViewHodler(View view){
			showMattersContentTv=(TextView)view.findViewById(R.id.matters_content);
		}
    }
}
