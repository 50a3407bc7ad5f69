/*
 * Downloads one chat file attachment described by Intent extras, shows its progress, opens it in
 * another app and returns the updated Chat to the caller. initView binds the views and initData
 * reads "filename", "url", "size", "mimetype" and "chat", builds the local path under
 * ChatConstants.COMMONT_DOWNLOADFILEPATH, picks an icon by MIME type and shows the size. Tapping
 * the download panel starts a FileDownload task that drives the progress bar and current-size
 * text. On success openFile launches a viewer and hasOpenfile is set, so when the user comes back,
 * onResume returns the Chat marked downloaded and finishes. Back and cancel both stop a running
 * task.
 */
package com.solvivo.zxchat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.fileoption.FileDownload;

import java.io.File;

public class ChatDownLoadFileActivity extends BaseActivity {
	private TextView tv_head,filename_total,sendfile_downloadcur,sendfile_downloadtol;
	private TextView sendfile_filename;
	private LinearLayout ll_downloadstart,ll_download;
	private ProgressBar sendfile_pb;
	private ImageView sendfile_cancel,sendfile_downloadicon;
	private Context mContext;
	private String filename,path,url;
	private FileDownload filedownload;
	private Chat chat;
	private String size,mimetype;
	private boolean hasOpenfile=false;

	private LinearLayout ll_header_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zxchat_activity_downloadfile);
		initView();
		initData();
	}
	private void initData(){
		mContext = this;
		filename=getIntent().getStringExtra("filename");
		// Only the last path segment of filename is used, so the file always lands directly in the
		// download folder: "docs/a.pdf" becomes the folder path plus "a.pdf".
		path= ChatConstants.COMMONT_DOWNLOADFILEPATH+(filename!=null?new File(filename).getName():filename);
		// The folder must exist before the download writes into it; mkdirs does nothing when it
		// already exists.
		new File(ChatConstants.COMMONT_DOWNLOADFILEPATH).mkdirs();
		chat=(Chat)getIntent().getSerializableExtra("chat");
		url=getIntent().getStringExtra("url");
		size=getIntent().getStringExtra("size");
		mimetype=getIntent().getStringExtra("mimetype");
		tv_head.setText(filename);
		sendfile_filename.setText(filename);
		ll_downloadstart.setVisibility(View.GONE);
		ll_download.setVisibility(View.VISIBLE);
		// The icon is chosen by MIME type and compared without regard to case; types not listed
		// keep the layout's default icon.
		if(mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")||mimetype.equalsIgnoreCase("application/msword")){
			sendfile_downloadicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sendfile_word));
		}else if(mimetype.equalsIgnoreCase("application/vnd.ms-excel")||mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")){
			sendfile_downloadicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sendfile_excel));
		}else if(mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint")||mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
			sendfile_downloadicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sendfile_ppt));
		}else if(mimetype.equalsIgnoreCase("application/pdf")){
			sendfile_downloadicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sendfile_pdf));
		}else if(mimetype.equalsIgnoreCase("text/plain")){
			sendfile_downloadicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sendfile_txt));
		}
		// The size is divided by 1024 and cut, not rounded, to two decimals: "1536" gives 1.5, and
		// "1000" gives 0.9765625, then (int)97.65625 = 97, shown as 0.97.
		float total =Float.parseFloat(size)/1024;
		total=(int)(total*100)/100.0f;
		filename_total.setText(total+"");
		sendfile_downloadtol.setText(total+"");
		ll_download.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		sendfile_cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ll_header_left:
			// Back stops any running download before leaving, and no result is set on this path.
			if(filedownload!=null){
				filedownload.cancel(true);
			}
			ll_download.setVisibility(View.VISIBLE);
			ll_downloadstart.setVisibility(View.GONE);
			finish();
			break;
		case R.id.ll_download:
			ll_download.setVisibility(View.GONE);
			ll_downloadstart.setVisibility(View.VISIBLE);
			// On success, data is the saved file's path, which openFile hands to a viewer; on
			// failure the download panel comes back so the user can try again.
			filedownload=new FileDownload(new FileBackDataI() {
				
				@Override
				public void onPostBack(String data, boolean isSuccess, Object object) {
					if(isSuccess){
						openFile(data);
						hasOpenfile=true;
						chat.isDownload=1;
					}else{
						Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						ll_downloadstart.setVisibility(View.GONE);
						ll_download.setVisibility(View.VISIBLE);
					}
				}
			}, sendfile_pb,sendfile_downloadcur);
			// The task receives the remote url first and the local target path second.
			filedownload.execute(new String[]{url,path});
			break;
		case R.id.sendfile_cancel:
			// Cancel stops the task but keeps the screen open, showing the download panel again.
			if(filedownload!=null){
				filedownload.cancel(true);
			}
			ll_download.setVisibility(View.VISIBLE);
			ll_downloadstart.setVisibility(View.GONE);
			break;
		}
		
	}
	/**
	 * Asks another app to show the file through ACTION_VIEW with the declared MIME type. If no app
	 * can handle it, the Chat is returned here at once, because no viewer will come back to
	 * trigger onResume.
	 */
	private void openFile(String path){
		File file = new File(path);
		 Intent intent = new Intent();
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       //设置intent的Action属性
	       intent.setAction(Intent.ACTION_VIEW);
	       //设置intent的data和Type属性。
	       intent.setDataAndType(Uri.fromFile(file), mimetype);
	       //跳转
	       try {
	    	   startActivity(intent);
	       } catch (ActivityNotFoundException e) {
	    	   Toast.makeText(mContext, "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
	    	   chat.isDownload=1;
	    	   Intent intentBack = new Intent();
	    	   intentBack.putExtra("chat", chat);
	    	   setResult(RESULT_OK, intentBack);
	    	   finish();
	       }
	}
	private void initView() {
		tv_head = (TextView)findViewById(R.id.tv_head);
		filename_total=(TextView)findViewById(R.id.filename_total);
		sendfile_downloadcur=(TextView)findViewById(R.id.sendfile_downloadcur);
		sendfile_downloadtol=(TextView)findViewById(R.id.sendfile_downloadtol);
		sendfile_filename=(TextView)findViewById(R.id.sendfile_filename);
		ll_downloadstart=(LinearLayout)findViewById(R.id.ll_downloadstart);
		ll_download=(LinearLayout)findViewById(R.id.ll_download);
		sendfile_pb=(ProgressBar)findViewById(R.id.sendfile_pb);
		sendfile_cancel=(ImageView)findViewById(R.id.sendfile_cancel);
		ll_header_left=(LinearLayout)findViewById(R.id.ll_header_left);
		sendfile_downloadicon=(ImageView)findViewById(R.id.sendfile_downloadicon);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the screen first opens, so the flag limits the early return to
		// after a file has been opened; the result carries the Chat with isDownload set to 1.
		if(hasOpenfile){
			Intent intentBack = new Intent();  
	        intentBack.putExtra("chat", chat);  
	        setResult(RESULT_OK, intentBack);  
			Log.d("FFFFFFFFFFFFFFFFFFFFFF", "finish");
			finish();
		}
	}
}
