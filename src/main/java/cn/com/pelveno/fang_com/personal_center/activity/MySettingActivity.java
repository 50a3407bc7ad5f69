/*
 * Settings screen whose rows lead to reminder, gesture-password, wallet and version-history
 * screens, or clear the media cache and chat history. initView reads the saved "loginType" and
 * hides every row except the gesture row unless the user counts as a broker. The clear rows open a
 * CommonDialog built with the shared handler and a message code. The handler dispatches on that
 * code, either deleting chat history or running ClearCahe, which deletes cached media on a
 * background thread. Both paths share the chatManager field.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;

import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.utils.JsonLogUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 设置界面
 */
public class MySettingActivity extends BaseNewActivity{
	/**
	 * 清空缓存图片
	 */
	private final int CLEAR_CAHE = 4;
	/**
	 * 清空聊天记录
	 */
	private final int CLEAR_CHAT_HISTORY = 5;
	/**
	 * Kept as a field, but only read while initView runs.
	 */
	private SharedPreferences sp;
	/**
	 * Created on first use by the handler or ClearCahe and reused after that.
	 */
	ChatDbManager chatManager = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_my_setting,1);
		setHeaderBar("设置");
		initView();
		
	}
	
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		//获取账户类型，只有0和1显示下列设置项
		sp = AppAplication.getContext().getSharedPreferences("user_data",
				Activity.MODE_PRIVATE);
		// Without a saved value the empty default is returned, so the user is treated as a
		// non-broker.
		String loginType = sp.getString("loginType", "");
		boolean isBroker = false;
		// Only types "0" and "1" count as broker; any other value hides the restricted rows.
		if("0".equals(loginType) | "1".equals(loginType)) {
			isBroker = true;
		}
		
		
		//设置
		RelativeLayout rl_setting_layout = (RelativeLayout)findViewById(R.id.rl_setting_layout);
		// Each restricted row either gets this activity as its click listener or is removed from
		// the layout with GONE.
		if(isBroker){
			rl_setting_layout.setOnClickListener(this);
		}else{
			rl_setting_layout.setVisibility(View.GONE);
		}
		//清空缓存
		RelativeLayout rl_clear_cache_layout = (RelativeLayout) findViewById(R.id.rl_clear_cache_layout);
		if(isBroker){
			rl_clear_cache_layout.setOnClickListener(this);
		}else{
			rl_clear_cache_layout.setVisibility(View.GONE);
		}
		//清空聊天记录
		RelativeLayout rl_clear_chat_history = (RelativeLayout) findViewById(R.id.rl_clear_chat_history);
		if(isBroker){
			rl_clear_chat_history.setOnClickListener(this);
		}else{
			rl_clear_chat_history.setVisibility(View.GONE);
		}
		RelativeLayout historyVersionsLayout = (RelativeLayout) findViewById(R.id.rl_history_versions_layout);
		if(isBroker){
			historyVersionsLayout.setOnClickListener(this);
		}else{
			historyVersionsLayout.setVisibility(View.GONE);
		}
		// The wallet row needs the broker type and also this extra, which defaults to false, so
		// launching without it hides the row.
		boolean isShowWalletSetting = getIntent().getBooleanExtra("isShowWalletSetting",false);
		//电子钱包设置
		RelativeLayout rl_wallet_layout=(RelativeLayout)findViewById(R.id.rl_wallet_layout);
		if(isBroker&&isShowWalletSetting){
			rl_wallet_layout.setOnClickListener(this);
		}else{
			rl_wallet_layout.setVisibility(View.GONE);
		}
		//手势密码
	    View ll_gesture_layout=findViewById(R.id.rl_gesture_layout);
		// The gesture row is always clickable, whatever the login type.
		ll_gesture_layout.setOnClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_setting_layout:
			
			jumpToActivity(RemindSettingActivity.class);
			break;
		case R.id.rl_gesture_layout:
			jumpToActivity(GesturePasswordActivity.class);
			break;
		case R.id.rl_wallet_layout:			
			jumpToActivity(MyWalletSettingActivity.class);
			break;
		case R.id.rl_clear_cache_layout:
			// The dialog gets the handler and CLEAR_CAHE, the same code the handler switches on to
			// run ClearCahe.
			final CommonDialog commonDialog_clear = new CommonDialog(mContext,
					handler, CLEAR_CAHE,"",mContext.getString(R.string.clear_Str), 3);
			commonDialog_clear.show();
			break;
		case R.id.rl_clear_chat_history:
			// CLEAR_CHAT_HISTORY goes to the handler's other case, which deletes the chat history.
			final CommonDialog commonDialog_clear_chat_history = new CommonDialog(mContext,
					handler, CLEAR_CHAT_HISTORY,"",mContext.getString(R.string.clear_chat_history), 3);
			commonDialog_clear_chat_history.show();
			
			break;
		case R.id.rl_history_versions_layout:
		   jumpToActivity(AppHistoryVersionsListActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the target screen with the slide-left animation used by every navigation row here.
	 */
	private void jumpToActivity(Class<?> goalClass){
		Intent intent = new Intent(mContext, goalClass);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_CAHE:
				ClearCahe();
				break;
			case CLEAR_CHAT_HISTORY:
				// Creates the manager lazily if ClearCahe has not already made one.
				if(chatManager==null){
					chatManager = new ChatDbManager(mContext);
				}
				chatManager.delete_chat_history();
				break;
			default:
				break;
			}
		};
	};
    /**
     * 清除缓存文件夹
     */
    public void ClearCahe(){	
		// Replaces any existing manager, so the background thread below always has a non-null one.
		chatManager = new ChatDbManager(mContext);
		// File deletion runs off the main thread. The handler returns before the cleanup is done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Solvivo_home/cache");
				// listFiles returns null when the cache folder is missing or unreadable, so the
				// loop is skipped.
				File[] listFiles = file.listFiles();
				if(listFiles != null){
					for(File dir : listFiles){
						// Only files directly inside each subfolder of cache are checked. Files at
						// the top level and deeper nesting are not touched.
						if(dir.isDirectory()){
							File[] files = dir.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									File file = new File(dir, filename);
									boolean isFile = file.isFile();
									// Only regular files ending in .mp4, .jpg or .amr pass, for
									// example "a.jpg" but not "a.png".
									boolean isDeleteFileType = filename.endsWith(".mp4")||filename.endsWith(".jpg")||filename.endsWith(".amr");
									return isFile&&isDeleteFileType;
								}
							});
							if(files == null){
								continue;
							}
							for(File f : files){
								f.delete();
								// Asks the media scanner to rescan each deleted path so its entry
								// in the media index is refreshed.
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
												.parse("file://" + f.getAbsolutePath())));
							}
						}
					}
				}
				// These run after the loop finishes, whether or not the cache folder existed.
				chatManager.setDataNameIsNull();
				JsonLogUtils.clearLocaLogAndDbFile(mContext);
			}
		}).start();
	}

}
