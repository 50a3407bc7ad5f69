/*
 * Feeds a list of SingleWorkbenchBean entries, showing each URL-decoded name. Depending on
 * position, it also shows or hides a vertical line and left and right margin views. setList
 * replaces the data and putList appends to it, each refreshing the view. getView reuses rows
 * through a holder that records how visible those three views were at inflation, so each bind
 * starts from that state.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.protocol.SingleWorkbenchBean;
import cn.com.pelveno.fang_com.utils.LogManagerControl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/*工作台——业务适配器*/
public class WorkbenchAdapter extends BaseAdapter {
	private List<SingleWorkbenchBean> mSingleWorkbench;
	private LayoutInflater mInflater;
	/**
	 * Holds the bean of the row bound most recently; getView overwrites it on every call, so the
	 * SingleWorkbenchBean created on the first call is replaced at once.
	 */
	SingleWorkbenchBean mInfo;
	public WorkbenchAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSingleWorkbench=new ArrayList<SingleWorkbenchBean>();
	}
	/**
	 * A null list is ignored; otherwise the rows are cleared and refilled through putList, which
	 * notifies once.
	 */
	public void setList(List<SingleWorkbenchBean> list){
		if (list == null){
			return;
		}else{
			mSingleWorkbench.clear();
			putList(list);
		}
	}

	public void putList(List<SingleWorkbenchBean> list){
		if (list == null){
			return;
		}else{
			mSingleWorkbench.addAll(list);
			LogManagerControl.ShowLog("WorkbenchAdapter","SingleWorkbench,size="+mSingleWorkbench.size(),"V");
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return mSingleWorkbench.size();
	}

	@Override
	public Object getItem(int position) {
		return mSingleWorkbench.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mInfo==null){
			mInfo=new SingleWorkbenchBean();
			LogManagerControl.ShowLog("WorkbenchAdapter","执行了初始化SingleWorkbenchBean（）=","V");
		}
	
		mInfo=mSingleWorkbench.get(position);
		ViewHolder viewHolder = null;
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.my_work_table_child_item,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);	
		}
		//进行数据源填充
		String name="";
		try {
			// URL decoding turns + and %XX escapes back into characters, e.g. "a+b%20c" becomes "a
			// b c"; on the exception path the name stays empty.
			name=URLDecoder.decode(mInfo.getName(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		viewHolder.workbenchNameTv.setText(name);
		// Restores the visibility found at inflation before the position rules apply, so a reused
		// row does not keep its earlier position's settings.
		viewHolder.verticalView.setVisibility(viewHolder.verticalDefault);
		viewHolder.marginLeftView.setVisibility(viewHolder.marginLeftDefault);
		viewHolder.marginRightView.setVisibility(viewHolder.marginRightDefault);
         //当items为2
		 if(getCount()==2){
			if(position%2==0){
				
			}else{
				viewHolder.verticalView.setVisibility(View.VISIBLE);	
			}
		 }else{
		    // For any other count, the second-to-last row keeps its defaults and the last shows
		    // the vertical line. Earlier rows alternate: even positions show the left margin, odd
		    // positions the line and the right margin. E.g. with 5 items, 0 and 2 get the left
		    // margin, 1 gets the line and right margin, 3 keeps its defaults, and 4 gets the line.
		    if(position==(getCount()-2)){
			//如果当前位置为倒数第二行
				   
			}else if(position==(getCount()-1)){
			//如果当前位置为倒数第一行	
				viewHolder.verticalView.setVisibility(View.VISIBLE);
			}else {
			//如果为数组中的其余位置
				 if(position%2==0){
					 viewHolder.marginLeftView.setVisibility(View.VISIBLE);				
				 }else{
					 viewHolder.verticalView.setVisibility(View.VISIBLE);	
					 viewHolder.marginRightView.setVisibility(View.VISIBLE);
				 }
			}	 
		}	
		return convertView;
	}
	class ViewHolder{
       private TextView workbenchNameTv;//工作台业务名称
       private View verticalView;//横向竖线
       private View marginLeftView;//最左侧边距的view
       private View marginRightView;//最右侧边距的view
       /**
        * Visibility of each view right after inflation, reapplied at every bind.
        */
       private int verticalDefault, marginLeftDefault, marginRightDefault;
       public ViewHolder(View view){     
    	   workbenchNameTv=(TextView)view.findViewById(R.id.my_work_table_child_item_tv);
    	   verticalView=view.findViewById(R.id.my_work_table_child_item_v);
    	   marginLeftView=view.findViewById(R.id.common_margin_left);
    	   marginRightView=view.findViewById(R.id.common_margin_right);
    	   verticalDefault=verticalView.getVisibility();
    	   marginLeftDefault=marginLeftView.getVisibility();
    	   marginRightDefault=marginRightView.getVisibility();
	   }
	}
}
