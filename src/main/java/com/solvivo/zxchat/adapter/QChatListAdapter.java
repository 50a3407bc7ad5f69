/*
 * Backs a list of chat groups, one row per ImChatGroup, showing the group's avatar, its name cut
 * to eight characters, an optional member count and a mute marker. The constructor sets up the
 * shared image loader once. After that, getView reuses row views through a ViewHolder kept in each
 * view's tag. On every call, getView also reopens a per-user preferences file that maps a group's
 * server id to its ignore flag. Rows read the list by position, so the caller's list must not
 * shrink without the adapter being refreshed.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class QChatListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so later changes the caller makes to this list are what
	 * getCount and getView see.
	 */
	private ArrayList<ImChatGroup> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Reassigned on every getView call, so it always points at the preferences file of whichever
	 * IM user is current at draw time.
	 */
	private SharedPreferences sharedPreferences;

	public QChatListAdapter(Context context, ArrayList<ImChatGroup> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings before any row can
		// ask for an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows the same group placeholder while loading, for an empty uri and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zxchat_qllb).showImageForEmptyUri(R.drawable.zxchat_qllb)
				.showImageOnFail(R.drawable.zxchat_qllb).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The file name joins the current username and "msgignore", e.g. user "u1" reads
		// "u1_msgignore", so each account keeps its own ignore flags.
		sharedPreferences = context.getSharedPreferences(ChatInit.getImusername() +"_"+ "msgignore", Context.MODE_PRIVATE);
		ViewHolder holder = null;
		// Inflates and looks up the child views only when there is no recycled row; recycled rows
		// get their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.zxchat_qun_chat_list_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.iv_ignore = (ImageView) convertView.findViewById(R.id.iv_ignoreqmsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImChatGroup group = list.get(position);
        // A group with no stored flag defaults to "1", so only an explicit "0" shows the ignore
        // marker.
        String string = sharedPreferences.getString(group.serverid, "1");
        if (group != null && (group.serverid) != null) {
        	if("0".equals(string)){
				holder.iv_ignore.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or
				// not a group is muted.
				holder.iv_ignore.setVisibility(View.INVISIBLE);
			}
	        // This one server id always gets a bundled drawable; every other group loads its
	        // portrait url with the group placeholder as fallback.
	        if (group.serverid.equals("90000164")) {
				holder.imageView.setImageResource(R.drawable.zxchat_group_tianxiajiaoliu);
			} else {
				ImageUtils.displayImage(group.potrait, holder.imageView, R.drawable.zxchat_qllb);//群头像用该默认头像
			}
        }
        
        String count = group.count;
        if (count == null) {
            // Names longer than eight characters are cut and marked, e.g. "ABCDEFGHIJ" becomes
            // "ABCDEFGH..."; a name of exactly eight is shown whole.
            if (group.name.length() > 8) {
           	 holder.tv_name.setText(group.name.substring(0, 8)
                        + "...");
                UtilsLog.e("info", group.name.substring(0, 8)
                        + "====");
           }else{
        	   holder.tv_name.setText(group.name);
        	   UtilsLog.e("info", group.name + "====");
           }
            // Clears the count so that a recycled row does not keep the previous group's number.
            holder.tv_num.setText("");
        } else {
           if (group.name.length() > 8) {
        	   holder.tv_name.setText(group.name.substring(0, 8)
                       + "...");
               UtilsLog.e("info", group.name.substring(0, 8)
                       + "====");
          }else{
       	   holder.tv_name.setText(group.name);
       	   UtilsLog.e("info", group.name + "====");
          }
            // The count string must parse as an int, e.g. "12" shows "(12人)"; a non-numeric value
            // makes parseInt throw.
            holder.tv_num.setText("("
                    + Integer.parseInt(count) + "人)");
        }
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView imageView;
		private TextView tv_name;
		private TextView tv_num;
		private ImageView iv_ignore;
	}
}
