/*
 * Shows a web page inside a WebView, loading the URL from the launching Intent after the stored
 * login token and the sfut value are written into the cookie store. Around the page it adds three
 * features. A share sheet uses a title, picture and description, which a background page-parsing
 * task can overwrite. A weekly-report reply bar is opened by URLs the page navigates to. A
 * long-press screenshot is scanned for a QR code. Back navigation checks the showbtn, showPage2
 * and showPage1 flags in that order before it falls back to WebView history. onDestroy clears
 * every cookie and destroys the WebView.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.SolvivoRightBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttp;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ParsedURLInfo;
import com.solvivo.zxchat.entity.ShareInfo;
import com.solvivo.zxchat.entity.TransmitInfo;
import com.solvivo.zxchat.utils.RGBLuminanceSource;
import com.solvivo.zxchat.utils.ShareUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Expects the chatCommonUrl extra to be present: initData, initView and setWebView all call
 * contains on urlString without a null check.
 */
public class ChatCommonWebActivity extends BaseActivity {

    /**网页地址*/
    public  String urlString;
    /**网页标题*/
    public  String title;
    /**网页图片*/
    public  String pic_url;
    /**分享的图片*/
    private Bitmap mBitmap;
    /**网页内容*/
    public  String content;
    /**webview的头部标题*/
    private TextView tv_head;
    /**分享*/
    private TextView tv_header;
    /**
     * Share label shown in place of tv_header when the page was opened from one of the message or
     * notification screens named in initView.
     */
    private TextView tv_header_point;
    /**后退*/
    private LinearLayout ll_header_left;
    /**分享模块*/
    private View relayView;
    /**分享的弹框*/
    private PopupWindow mSharePop;
    /**分享窗口*/
    private View mSharePopView;
    /**
     * The activity's only WebView: initView finds it, setWebView configures it, callWebView loads
     * it and onDestroy destroys it.
     */
    public WebView commonWebView;
    private View mRootView;
    private ChatFileCacheManager cacheManager;
    private Hashtable pathData;
    private File file;
    private Dialog pd;
    /**
     * Timestamp in yyyyMMddHHmmss form, shared by saveCurrentImage and its decoding thread, which
     * both build the screenshot path from it.
     */
    private String time;
    /**
     * Downsampled screenshot that parseQRcodeBitmap decodes and passes to the QR reader.
     */
    private Bitmap bitmap1;
    private PopupWindow mOpPicPopupWindow;
    /**
     * Text decoded from the last QR scan; the pop-up's QR row opens it as a URI.
     */
    private String lClickUrl;
    /**
     * Set by initData when the start URL contains getReportMessage; back then closes the activity
     * instead of using WebView history.
     */
    private boolean showPage1;//是否需要跳转到上一层的Activity，因为此时是第一层Activity，即总汇层
    private boolean showPage2;//是否需要跳转到上一层的Activity，因为此时是第二层Activity，即第二层
    /**
     * Loaded by back when showPage2 is set, then cleared to an empty string.
     */
    private  String wrUrlString1;//周报发表链接
    /**
     * Captured in shouldOverrideUrlLoading for getPersonalReport or getReplyReport pages; back
     * reloads it when showbtn is set.
     */
    private  String wrUrlString2;//周报被发表链接
    /**
     * Read from the user_data preferences key pctoken; synToken writes it as the first cookie
     * pair, and the download handler treats it as name=value.
     */
    private String cookies;//保存用户的登录信息
    /**
     * Cookie header that the CookieManager returned for the last finished page; onPause compares
     * it with cookies to decide whether to reload.
     */
    private String cookieStr;

    /**
     * Holds the InputMethodManager that showSoftInput uses to open the keyboard.
     */
    private InputMethodManager hideSoftInput;
    private EditText et_weeklyreport;
    private LinearLayout ll_reply;
    private Button btn_send;
    private Button btn_cancel;
    /**
     * Trimmed reply text set by the send button and read by WeeklyReportReplyTask on its worker
     * thread.
     */
    private String replytext;
    /**
     * Set to 0 by the write-comment button, or to the reply id parsed from a waptoapp link.
     */
    private String pid;//默认回复周报时的pid
    /**
     * Everything after &id= in a toWeekReportDetail URL; for ...&id=42 it is 42, and for
     * ...&id=42&x=1 it is 42&x=1.
     */
    private String weekreportId;
    private Button btn_weeklyreport;//写评论按钮
    /**
     * Set when a week-report detail page opens; back then reloads wrUrlString2 and clears the
     * flag.
     */
    private boolean showbtn;//是否显示写评论按钮
    private String httpUrl = null;
    private String fromActivity = null; //用于通知消息页面是否需要显示分享按钮
    /**
     * Overlay shown and hidden together with the reply bar.
     */
    private View cover;
    /**
     * URL-decoded reply target used in the input hint.
     */
    private String replyName;
    private String refreshUrl;
    //用于解析网页
    private String needParsedUrl;
    // 分享是否显示
    private boolean hasShareOp = true;

    /**
     * Order matters here. initData fills urlString and the flags that the later steps read.
     * initView finds commonWebView before setWebView configures it. callWebView loads the page
     * only after the client is installed, so page callbacks reach ChatWebViewClient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_webview_common);
        // ShareSDK is initialised here, before any share button can be pressed.
        ShareSDK.initSDK(this);
        initData();
        initView();
        parsedWebUrl();
        setWebView();
        callWebView();
    }

    /**
     * 解析网页链接，获取链接对应的标题、图片、内容
     */
    private void parsedWebUrl() {
        // Skipped when there is no needParsedUrl extra; the title, picture and content from the
        // Intent then stay in use.
        if(!TextUtils.isEmpty(needParsedUrl)){
            String httpUrl="";
            if(!needParsedUrl.startsWith("www.")&&!needParsedUrl.startsWith("WWW.")){
                httpUrl=needParsedUrl;
            }else{
                httpUrl="http://"+needParsedUrl;
            }
            // The URL goes to both places: the execute argument is what gets fetched, and the
            // constructor copy is what replaces urlString when the parse succeeds.
            ParsedWebURLInfoTasK parsedWebURLInfoTasK = new ParsedWebURLInfoTasK(httpUrl);
            parsedWebURLInfoTasK.execute(httpUrl);
        }
    }

    /**
     * 设置WebView
     */
	private void setWebView() {
        // Turns on JavaScript, DOM storage, file access, zoom controls and wide viewport for every
        // page loaded in this view, with UTF-8 as the default text encoding.
        WebSettings webSettings = commonWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);//加载图片
        webSettings.setUseWideViewPort(true);//支持Viewport
        webSettings.setSaveFormData(true);//保存表单
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);

        // Every in-page navigation passes through ChatWebViewClient, which handles the download,
        // report and waptoapp URLs.
        commonWebView.setWebViewClient(new ChatWebViewClient());
        // 对于普通的网页显示需要设置一个WebChromeClient 来实时更新WebView 中的标题；
        if(urlString.contains("ebcenter")){
            // Used only for URLs containing ebcenter: each non-empty page title replaces the
            // header text.
            WebChromeClient wcc = new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (!StringUtils.isNullOrEmpty(title)) {
                        tv_head.setText(title);
                    }
                }
            };
            commonWebView.setWebChromeClient(wcc);
        }else{
            // Other URLs get a default WebChromeClient, so page titles do not change the header
            // set in initView.
            commonWebView.setWebChromeClient(new WebChromeClient());
        }
        // 长按保存屏幕
        commonWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 没有图片截取当前页面图片
                saveCurrentImage();
                // Returning false leaves the long press unconsumed, so the WebView's own
                // long-press handling still runs after the screenshot.
                return false;
            }
        });
    }

    /**
     * 同步Cookies
     * @param url
     */
    private void synCookies(String url) {
    	//token
        synToken(url);
        // sfut 定位
        synSfut(url);
	}

	/**
	 * 同步用户token
	 * @param url
	 */
	private void synToken(String url) {
		//同步token
        CookieSyncManager.createInstance(this);  
        // Builds one cookie string from the stored pctoken pair, Constant.DEVICEID, a 30-day
        // max-age (30*24*60*60 = 2,592,000 seconds), a domain and a path. The same string goes to
        // both company domains, and to the page URL itself when isCompanyHost accepts it.
        CookieManager cookieMgr = CookieManager.getInstance();  
        cookieMgr.setAcceptCookie(true); 
        StringBuffer sb = new StringBuffer();
        // When no token was saved, cookies is null and the string begins with null;.
        sb.append(cookies+";");
        sb.append(Constant.DEVICEID + ";");
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.fang.com;");
        sb.append("Path=/");
        String fangUrl = ".fang.com/";
        String solvivoUrl = ".solvivo.com/";
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        // This check limits the per-URL cookie to hosts inside the two company domains.
        if (isCompanyHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }
        // sync flushes the cookie store so that the following loadUrl already carries these
        // cookies.
        CookieSyncManager.getInstance().sync();
	}

	/**
	 * 定位
	 * @param url
	 */
	private void synSfut(String url) {
		//同步sfut
        CookieSyncManager.createInstance(this);
        // Same layout as synToken, with sfut=Constant.SFUT as the leading pair, written to the
        // same domains right after the token.
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        sb.append("sfut="+Constant.SFUT+";");
        sb.append(Constant.DEVICEID + ";");
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.fang.com;");
        sb.append("Path=/");
        String fangUrl = ".fang.com/";
        String solvivoUrl = ".solvivo.com/";
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        if (isCompanyHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }
        CookieSyncManager.getInstance().sync();
	}

	/**
	 * 判断链接是否属于fang.com或soufun.com域名
	 * @param url
	 */
	private boolean isCompanyHost(String url) {
		// Returns true only for the two bare domains or their subdomains. A host of the form m.
		// followed by a domain passes through endsWith, while a host that merely ends in the
		// domain name with no dot before it fails both checks.
		if (url == null) {
			return false;
		}
		// Strings with no host, such as relative paths or scheme-only URIs, give null and return
		// false.
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Locale.US lower-casing makes the comparison case-insensitive whatever the device locale.
		host = host.toLowerCase(Locale.US);
		return host.equals("fang.com") || host.endsWith(".fang.com")
				|| host.equals("solvivo.com") || host.endsWith(".solvivo.com");
	}
    /**
     * 补全链接后同步Cookies并在Webview中加载
     */
    private void callWebView(){
        if(!urlString.startsWith("www.")&&!urlString.startsWith("WWW.")){
            httpUrl=urlString;
        }else{
            httpUrl="http://"+urlString;
        }
        // Cookies are written before loadUrl so the first request carries them.
        synCookies(httpUrl);
        commonWebView.loadUrl(httpUrl); // 动态加载
    }
    /**
     * 初始化信息
     */
    private void initData() {
        // Reads every launch parameter from the Intent; urlString must be non-null, because the
        // next step calls contains on it.
        Intent intent = getIntent();
        urlString=intent.getStringExtra("chatCommonUrl");
        //周报汇总页，返回时直接关闭
        if(urlString.contains("getReportMessage")){
            // Keeps the summary URL so a second-level page can return to it when back is pressed.
            wrUrlString1=urlString;
            showPage1=true;
        }
        title=intent.getStringExtra("chatTitle");
        pic_url=intent.getStringExtra("chatPicUrl");
        // A bitmap passed in as a Parcelable extra is the share image until a parsed picture
        // finishes loading.
        mBitmap = (Bitmap) intent.getParcelableExtra("bitmap");
        content=intent.getStringExtra("content");
        //是否显示分享按钮
        hasShareOp = intent.getBooleanExtra("hasShareOp", true);
        //是否需要从网页中解析信息
        needParsedUrl=intent.getStringExtra("needParsedUrl");
        // Names the screen that opened this page; initView uses it to pick the header title and
        // the share label.
        fromActivity = intent.getStringExtra("fromActivity");
        // The saved pctoken string, or null when none was stored; the log prints only *** or null,
        // not the value.
        cookies = getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("pctoken", null);    
        LogManagerControl.ShowLog("ChatCommonWebActivity", "用户的cookies,"+(cookies == null ? "null" : "***"),"V");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The decor view is kept as the anchor for the share pop-up.
        mRootView = getWindow().getDecorView();
        relayView = findViewById(R.id.ll_header_right);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_head = (TextView) findViewById(R.id.tv_head);
        // The header text is fixed for report and analysis pages; for ebcenter URLs, setWebView
        // can replace it later with page titles.
        if (urlString.contains("WeekReportAppAct")) {
            tv_head.setText("工作汇报");
        }
        if ("MainActivityAnalysis".equals(fromActivity)) {
        	tv_head.setText("经营分析");
        }
        
        //回复内容
        ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
        //键盘中的输入框
        et_weeklyreport = (EditText) findViewById(R.id.et_weeklyreport);
        //遮罩
        cover = findViewById(R.id.cover);
        
		// The reply bar is toggled as one group. Opening it hides btn_weeklyreport and shows
		// ll_reply, et_weeklyreport and cover; closing it does the reverse.
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed before the empty check, so input of only spaces shows the toast
				// and sends no request.
				replytext = et_weeklyreport.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(replytext)) {
					Toast.makeText(ChatCommonWebActivity.this, "回复内容不可为空", Toast.LENGTH_LONG).show();
				} else {
					new WeeklyReportReplyTask().execute();
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the keyboard and the reply bar and leaves the typed text in the
				// field.
				Utils.hideSoftKeyBoard(ChatCommonWebActivity.this);
				ll_reply.setVisibility(View.GONE);
				et_weeklyreport.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
				btn_weeklyreport.setVisibility(View.VISIBLE);
			}
		});
		
		et_weeklyreport.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The colour follows the trimmed text, so spaces alone keep the send button in its
				// empty-state colour.
				String replyStringTemp = s.toString().trim();
				if (replyStringTemp.length() == 0) {
					btn_send.setTextColor(Color.parseColor("#888888"));
				} else {
					btn_send.setTextColor(Color.parseColor("#ff5350"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//确定加载的Url是否含有该标签，若有，则顯示按鈕
		btn_weeklyreport = (Button) findViewById(R.id.btn_weeklyreport);
		// The write-comment button starts visible only when the start URL contains
		// toWeekReportDetail; shouldOverrideUrlLoading can show it later for detail pages reached
		// inside the page.
		if(StringUtils.isNullOrEmpty(urlString)){
		    btn_weeklyreport.setVisibility(View.GONE);
        }else{
            if (urlString.contains("toWeekReportDetail")) {
                btn_weeklyreport.setVisibility(View.VISIBLE);
            } else{
                btn_weeklyreport.setVisibility(View.GONE);
            }
        }
		btn_weeklyreport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_weeklyreport.setVisibility(View.GONE);
				ll_reply.setVisibility(View.VISIBLE);
				et_weeklyreport.setVisibility(View.VISIBLE);
				cover.setVisibility(View.VISIBLE);
				showSoftInput(et_weeklyreport);
				//当前版本点击是默认为周报回复，设pid为｛0｝
                pid="0";
            }
		});
		
        tv_header_point = (TextView) findViewById(R.id.tv_header_point);
        findViewById(R.id.tv_header).setVisibility(View.VISIBLE);
        commonWebView = (WebView) findViewById(R.id.wv_chat_common);
        // Any download the page starts goes to an external app through ACTION_VIEW instead of
        // being saved by the WebView; if no app handles the URI, startActivity throws
        // ActivityNotFoundException.
        commonWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // 后退
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        // 右上角分享
        if (!hasShareOp) {
            // INVISIBLE rather than GONE keeps the space of the right-hand header slot.
            relayView.setVisibility(View.INVISIBLE);
        } else {
            // Pages opened from the three message-related screens show tv_header_point; all others
            // show tv_header.
            if (fromActivity != null && ("ChatMsgViewAdapter".equals(fromActivity) || "ChatNotifyDetailActivity".equals(fromActivity) || "URLSpanNoUnderline".equals(fromActivity))) {// 消息页面 或 通知消息页面显示
                tv_header.setVisibility(View.GONE);
                tv_header_point.setVisibility(View.VISIBLE);
            } else {
                // chat 页面打开
                tv_header.setVisibility(View.VISIBLE);
                tv_header_point.setVisibility(View.GONE);
            }
        }

        // 点击后退按钮
        ll_header_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back works through the levels in order: detail page to wrUrlString2,
                // second-level page to the summary in wrUrlString1, summary closes, then WebView
                // history, then close. For example, summary, then person report, then detail: the
                // first back loads wrUrlString2, the second loads wrUrlString1 and the third
                // finishes.
                if(showbtn){
                    btn_weeklyreport.setVisibility(View.GONE);
                    commonWebView.loadUrl(wrUrlString2);
                    wrUrlString2="";
                    showbtn=false;
                }else if(showPage2){
                    btn_weeklyreport.setVisibility(View.GONE);
                    commonWebView.loadUrl(wrUrlString1);
                    wrUrlString1="";
                    showPage2=false;
                }else if(showPage1){
                    finish();
                }else if(commonWebView.canGoBack()){
                    commonWebView.goBack();
                }else{
                    hideSoftInput(v.getWindowToken());
                    finish();
                    UtilsLog.e("", "onKeyDown-------------------------");
                }
            }
        });
        // 右上角 分享
        relayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share fields are copied at click time, so a parse that completes later
                // affects only later shares; share_kind 2 is passed to ShareUtils as is.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.share_kind=2;
                shareInfo.share_title=title;
                shareInfo.share_content=content;
                if(urlString.startsWith("www.")){
                	urlString="http://"+urlString;
                }
                shareInfo.share_url=urlString;
                shareInfo.share_image_url=pic_url;
                shareInfo.share_bitmap=mBitmap;
                initShareView(shareInfo);
            }
        });
    }
    
    /**
     * 重写方法返回键的响应键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the reply bar is open, any key except delete closes the bar and is consumed.
    	// Delete does not match back either, so it goes to the default handling.
    	if(ll_reply.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_DEL) {
    		ll_reply.setVisibility(View.GONE);
    		et_weeklyreport.setVisibility(View.GONE);
    		btn_weeklyreport.setVisibility(View.VISIBLE);
    		cover.setVisibility(View.GONE);
    	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(showbtn){
    			btn_weeklyreport.setVisibility(View.GONE);
    			commonWebView.loadUrl(wrUrlString2);
    			showbtn=false;
    			wrUrlString2="";
    		}else if(showPage2){
    			btn_weeklyreport.setVisibility(View.GONE);
    			commonWebView.loadUrl(wrUrlString1);
    			showPage2=false;
    			wrUrlString1="";
    		}else if(showPage1){
    			finish();
    		}else if(commonWebView.canGoBack()){
    			commonWebView.goBack();
    		}else{
    			finish();
    			UtilsLog.e("", "onKeyDown-------------------------");
    		}
    	}else {
    		// With the reply bar closed, keys other than back go to the default handling.
    		return super.onKeyDown(keyCode, event);
    	}
    	// Every branch except the super call consumes the key.
    	return true;
    }

    // 设置分享监听
    private void initShareView(ShareInfo shareinfo) {
        // The pop-up view is inflated once and reused; each call binds a new ShareClickListener
        // that holds the current ShareInfo.
        if (mSharePop == null) {
            // 初始化分享弹窗
            mSharePopView = LayoutInflater.from(this).inflate(R.layout.chatactivity_share_popview, null);
            mSharePop = new PopupWindow(mSharePopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        ShareClickListener shareClickListener = new ShareClickListener(shareinfo);
        mSharePopView.findViewById(R.id.share_qq).setOnClickListener(shareClickListener);// qq好友
        mSharePopView.findViewById(R.id.share_qzone).setOnClickListener(shareClickListener);// qq空间
        mSharePopView.findViewById(R.id.share_weixin).setOnClickListener(shareClickListener);// 微信好友
        mSharePopView.findViewById(R.id.share_wxcircle).setOnClickListener(shareClickListener);// 微信朋友圈
        mSharePopView.findViewById(R.id.share_sina).setOnClickListener(shareClickListener);// 新浪微博
        mSharePopView.findViewById(R.id.cancle_share).setOnClickListener(shareClickListener);// 取消
        mSharePopView.findViewById(R.id.copy_url).setOnClickListener(shareClickListener);// 复制链接
        mSharePopView.findViewById(R.id.ll_share_copy_url).setVisibility(View.VISIBLE);
        mSharePop.setFocusable(true);
        mSharePop.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Sets the pop-up's background drawable and focusable state before it is shown at the
        // bottom of the root view.
        mSharePop.setBackgroundDrawable(new BitmapDrawable());
        mSharePop.update();
        mSharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        // 弹窗消失后恢复成原来的背景
        mSharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.backgroundAlpha(ChatCommonWebActivity.this, 1f);
            }
        });
        // Dims the window to 0.7 alpha while the pop-up shows; the dismiss listener set above
        // restores 1.
        Utils.backgroundAlpha(this, 0.7f);

    }

    /**
     * H5分享点击事件集合
     * 
     */
    private class ShareClickListener implements OnClickListener {
        /**
         * Set to null after the first click; initView creates a fresh ShareInfo and initShareView
         * binds a new listener on each share click.
         */
        private ShareInfo shareInfo;

        public ShareClickListener(ShareInfo shareinfo) {
            this.shareInfo = shareinfo;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first triggers the dismiss listener, which restores the background alpha
            // before the share target opens.
            if (mSharePop.isShowing()) {
                mSharePop.dismiss();
            }
            // handler is passed to ShareUtils; the handler below acts on what 102 with arg1 from 1
            // to 4.
            ShareUtils shareUtils = new ShareUtils(mContext, handler);
            switch (v.getId()) {
            case R.id.share_weixin:// 微信好友
                shareUtils.ShareWeiXin(shareInfo);
                break;
            case R.id.share_wxcircle:// 微信朋友圈
                shareUtils.ShareWXCircle(shareInfo);
                break;
            case R.id.share_qq:// qq好友
                shareUtils.ShareQQ(shareInfo);
                break;
            case R.id.share_qzone:// qq空间
                shareUtils.ShareQzone(shareInfo);
                break;
            case R.id.share_sina:// 新浪微博
                shareUtils.ShareSina(shareInfo);
                break;
            case R.id.copy_url:
            	copyUrl();
            	break;
			default:
				break;
            }
            shareInfo = null;
        }
    }

    /**
     * Reloads when no cookie was read for the last page, or when the saved token string is not
     * part of it. For example, cookies k=v against a page cookie of only sfut=x triggers a reload.
     */
    @Override
    protected void onPause() {
        //Cookies未生效时重新加载
        if(cookieStr==null||(cookies!=null&&!cookieStr.contains(cookies))) {
            commonWebView.reload();
        }
        super.onPause();
    }

    /**
     * 分享结果回调
     * 
     */
    Handler handler = new Handler() {
        // Key/value pairs from the last successful share, posted to the share-record endpoint.
        private Map<String, String> mShareMap = new HashMap<String, String>();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // For message 102, arg1 of 1, 2, 3 and 4 show the success, failure, cancel and
            // app-not-installed toasts.
            case 102:
                switch (msg.arg1) {
                case 1:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    if (msg.obj != null) {
                        // Only a successful share with a non-null map is recorded. The POST runs
                        // on a new thread so the handler's main thread is not blocked, and any
                        // exception it throws is silently dropped.
                        mShareMap = (HashMap<String, String>) msg.obj;
                        UtilsLog.e("xxxx", "mShareMap===" + mShareMap);
                        // 分享成功之后记录到服务器
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    String url = Constant.PETFINET_TYPE + Constant.URL_SHARE_RECORD;
                                    String postRequest = HttpApi.postRequest(url, mShareMap);
                                    LogManagerControl.ShowLog("siy", url, "V");
                                    LogManagerControl.ShowLog("siy", postRequest, "V");
                                    for (Map.Entry<String, String> map : mShareMap.entrySet()) {
                                        LogManagerControl.ShowLog("siy", map.getKey() + ":" + map.getValue(), "V");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();

                    }
                    break;
                case 2:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(mContext, "未安装此应用", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
                break;
            }
        }
    };

    /**
     * 根据解析的路径来获取网站的标题、内容等
     * @param url
     * @return
     */
    public ParsedURLInfo getParsedURLInfoByURL(String url) {
        // Calls ChatHttp.doGetParsedURL with parserHtml and the URL, then maps the JSON reply onto
        // ParsedURLInfo with Gson. A null reply or any exception gives null, which onPostExecute
        // treats as nothing to share.
        ParsedURLInfo parsedURLInfo = null;
        String urlToTextString;
        try {
            urlToTextString = ChatHttp.doGetParsedURL("parserHtml", url);
            if (urlToTextString != null) {
            	parsedURLInfo = new Gson().fromJson(urlToTextString, ParsedURLInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedURLInfo;
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread and updates the
     * share button and the share fields.
     */
    private class ParsedWebURLInfoTasK extends AsyncTask<String, Void, ParsedURLInfo> {
        private String mParsedUrl;
        public ParsedWebURLInfoTasK(String url){
             mParsedUrl=url;
       }
        @Override
        protected ParsedURLInfo doInBackground(String... params) {
            return getParsedURLInfoByURL(params[0]);
        }

        @Override
        protected void onPostExecute(ParsedURLInfo result) {
            super.onPostExecute(result);
            //当都为空的时候，sharebutton无效
            if(result==null||(StringUtils.isNullOrEmpty(result.title) && StringUtils.isNullOrEmpty(result.pic) && StringUtils.isNullOrEmpty(result.desc))){
                // If parsing failed, or returned no title, picture and description, the share
                // button is hidden.
                relayView.setVisibility(View.INVISIBLE);
            }else{
            	// The parsed URL replaces the launch URL for share and copy. Each missing field
            	// becomes an empty string rather than keeping the Intent's value.
            	urlString = mParsedUrl;
                if (!StringUtils.isNullOrEmpty(result.title)) {
                    title = Tools.dealSpecialCharToJson(result.title);
                }else{
                	title = "";
                }
                if (!StringUtils.isNullOrEmpty(result.pic)) {
                    pic_url = result.pic;
                    int defaultImageId = R.drawable.zxchat_chat_default_link_logo;
                    // A throwaway ImageView serves only as the load target. The decoded bitmap
                    // arrives in onLoadingComplete and becomes the share bitmap; a share made
                    // before that uses the previous mBitmap. RoundedBitmapDisplayer(5) rounds the
                    // corners with a 5-pixel radius.
                    ImageView imageView = new ImageView(ChatCommonWebActivity.this);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImageId) // 默认图
                            .showStubImage(defaultImageId) // 加载时图
                            .showImageForEmptyUri(defaultImageId) // idOrUri为空时
                            .showImageOnFail(defaultImageId) // idOrUri加载失败时
                            .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
                    ImageLoader.getInstance().displayImage(result.pic, imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                            mBitmap = bitmap;
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
                }else{
                	pic_url = "";
                }
                if (!StringUtils.isNullOrEmpty(result.desc)) {
                    content = Tools.dealSpecialCharToJson(result.desc);
                }else{
                	content = "";
                }
            }
        }
    }

    // 将网页URL复制到剪贴板
    @SuppressLint("NewApi")
    private void copyUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Solvivo", urlString);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    private class ChatWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Logs only the starting URL; the superclass behaviour is unchanged.
            LogManagerControl.ShowLog("ChatCommonWebActivity","onPageStarted,url="+url,"V");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself; only http and https
            // links outside the special cases return false.
            boolean isStart=true;
            //下载文档的接口
            if (url.contains("DocsOptionByAppAct.do?method=downloadFile") && Uri.parse(Constant.PETFINET_TYPE).getHost().equalsIgnoreCase(Uri.parse(url).getHost())){
                // A download link on the same host as Constant.PETFINET_TYPE opens in an external
                // app with an encryptPara parameter added. The parameter is built from a
                // timestamp, the token part of pctoken and the access token, encrypted by DESUtils
                // with Constant.APP_CODE.
                try {
                    Map<String,String> map=new HashMap<String,String>();
                    String time = String.valueOf(System.currentTimeMillis());
                    map.put("currenttimemillis",time);
                    // pctoken=xxx（含等号），取等号后的部分
                    String pcToken = getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("pctoken",null);
                    // Takes the segment after the first '=': k=v yields v, and a=b=c yields b. A
                    // missing pctoken throws here; the outer catch then stops the external app
                    // from opening.
                    String oatoken = pcToken.split("=")[1];
                    map.put("oatoken",oatoken);
                    map.put("token", Constant.ACCESSTOKEN);
                    String data = new Gson().toJson(map);
                    String des="";
                    try {
                        // If encryption throws, des stays empty and the URL opens with an empty
                        // encryptPara.
                        des = DESUtils.encrypt(data, Constant.APP_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Appending with & relies on the query string that the matched
                    // ?method=downloadFile part guarantees.
                    StringBuilder sb=new StringBuilder(url);
                    sb.append("&encryptPara="+des);
                    Uri uri = Uri.parse(sb.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isStart=true;
                //正常网页跳转的接口
            }else{
                // Report pages mark a second level, and this URL is kept so back from a detail
                // page can return to it.
                if (url.contains("getPersonalReport")||url.contains("getReplyReport")){
                    wrUrlString2=url;
                    showPage2=true;
                }

                if(url.contains("method=toWeekReportDetail")){
                    // The id is everything after &id=; a detail URL without that marker throws
                    // ArrayIndexOutOfBoundsException here.
                    weekreportId=url.split("&id=")[1];
                    btn_weeklyreport.setVisibility(View.VISIBLE);
                    showbtn=true;
                }

                // waptoapp links carry a JSON reply target after the prefix; they open the reply
                // bar instead of navigating.
                if (url.contains("soufunoa://waptoapp/")) {
                	refreshUrl = url;
                	btn_weeklyreport.setVisibility(View.GONE);
                	ll_reply.setVisibility(View.VISIBLE);
                	et_weeklyreport.setVisibility(View.VISIBLE);
                	cover.setVisibility(View.VISIBLE);
                	showSoftInput(et_weeklyreport);
					// The JSON after the prefix is parsed into TransmitInfo. Its replyid becomes
					// pid, and its URL-encoded replyto is decoded for the hint, so A%20B shows as
					// a reply to A B.
					String json = url.split("soufunoa://waptoapp/")[1];
					TransmitInfo tmi = JsonParser.json2Bean(json, TransmitInfo.class);
					pid = tmi.getReplyid();
					try {
						replyName = URLDecoder.decode(tmi.getReplyto(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					et_weeklyreport.setHint("回复" + replyName);
                    isStart = true;
                }else if(!url.startsWith("http:")&&
                        !url.startsWith("https:")){
                    // Any other scheme that is not http or https is consumed without starting
                    // anything, so such links open nothing.
                    isStart=true;
                }else{
                    //http/https链接由WebView自行加载
                    isStart=false;
                }
            }
            return isStart;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stores the cookie header for the finished URL so that onPause can check whether the
            // token reached this page.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieStr = cookieManager.getCookie(url);
            LogManagerControl.ShowLog("ChatCommonWebActivity","读取用户的cookies,"+(cookieStr == null ? "null" : "***"),"V");
            super.onPageFinished(view, url);
        }
    }


    @Override
    protected void onDestroy() {
        // removeAllCookie clears every cookie in the app's WebView store, not just this page's;
        // the token and sfut cookies are written again when another instance calls synCookies.
        commonWebView.setVisibility(View.GONE);
        //清除Cookies
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        //清除所有的Cookie
        cookieManager.removeAllCookie();
        //清除过期的Cookie
        cookieManager.removeExpiredCookie();
        //清除session
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        if(commonWebView!= null) {
            commonWebView.removeAllViews();
            commonWebView.destroy();
        }
        super.onDestroy();
    }

    private void hideSoftInput(IBinder token) {
		// A null token, as from a view not attached to a window, is ignored.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    private void showSoftInput(View view) {
		// Focus is requested before showSoftInput because the input method opens only for a
		// focused view.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	    hideSoftInput = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(hideSoftInput != null) {
	    hideSoftInput.showSoftInput(view, 0);
	    }
	}

    /**
     * 保存整个页面上所有内容包括文本和图片
     */
    private void saveCurrentImage() {
        // Captures the decor view's drawing cache as a PNG under /screen on external storage, then
        // decodes it for a QR code on a background thread. A result opens the QR pop-up and no
        // result shows a toast; nothing happens when external storage is not mounted.
        int w = getWindow().getDecorView().getRootView().getWidth() ;
        int h = getWindow().getDecorView().getRootView().getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) ;
        View view = getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Names have 14 digits with one-second resolution, so two long-presses in the same second
        // write to the same file.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        time = df.format(new Date());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/screen", time + ".png");
            if (!file.exists()) {
                // Creates /screen on first use; an IOException from createNewFile is only printed,
                // and the write below is still attempted.
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Decoding runs off the UI thread, and runOnUiThread brings the result back before any
            // view or toast is touched.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The path is rebuilt from the time field, the same way file was built above.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/screen/" + time + ".png";
                    final Result result = parseQRcodeBitmap(path);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 解析结果
                            if (result != null) {
                                lClickUrl = result.getText();
                                showPopupWindowForOpPic();

                            } else {
                                Toast.makeText(mContext, "没有识别到二维码信息，请重试", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            }).start();

            // The drawing cache is turned off right after the thread starts; the PNG was already
            // written, so decoding reads from disk.
            view.setDrawingCacheEnabled(false);
        }
    }

    /**
     * The first decode reads only the dimensions. inSampleSize is then the height divided by 400
     * with integer division: a height of 1920 gives 4, so the copy is about 480 high. Heights
     * under 400 give 0, which is raised to 1, and the decoder rounds values that are not powers of
     * two down to one.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        Result result = null;
        // 解析对象
        QRCodeReader reader = new QRCodeReader();
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // The hint tells the reader to decode QR content as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        bitmap1 = BitmapFactory.decodeFile(bitmapPath, options);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap1);
        BinaryBitmap bitmapModel = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // Any decode failure, including no QR code found, is caught and leaves result null.
            result = reader.decode(bitmapModel, hints);

        } catch (Exception e) { // 抛出异常则解析失败

        }
        return result;
    }

    /**
     * A fresh layout is inflated on every call. If a window is already showing, it is dismissed;
     * otherwise a window is built around the new layout and shown at the bottom.
     */
    private void showPopupWindowForOpPic() {
        View popupLayoutView = LayoutInflater.from(this).inflate(R.layout.zxchat_pop_pic_operation, null);
        // 初始化菜单弹窗
        if (mOpPicPopupWindow != null && !mOpPicPopupWindow.isShowing()) {
            mOpPicPopupWindow = null;
        }
        if (null == mOpPicPopupWindow) {
            WindowManager wm = getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The window is 95% of the display width: 0.95 * 1080 gives 1026 pixels.
            mOpPicPopupWindow = new PopupWindow(popupLayoutView, (int) (0.95 * width), LayoutParams.WRAP_CONTENT);
            mOpPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));

            mOpPicPopupWindow.setTouchable(true); // 设置可触摸
            mOpPicPopupWindow.setOutsideTouchable(true); // 设置点击外部可以关闭
            mOpPicPopupWindow.setAnimationStyle(R.style.popwindow_anim_style); // 设置动画效果
            mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.background_view), Gravity.BOTTOM, 0, 0); // 显示弹窗

        } else {
            mOpPicPopupWindow.dismiss(); // 隐藏弹窗
            mOpPicPopupWindow = null;
        }
        TextView savePicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_save);
        savePicTextView.setClickable(true);

        TextView forwardPicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_forward);
        forwardPicTextView.setClickable(true);
        LinearLayout ll_pop_pic_op_zhuanfa = (LinearLayout) popupLayoutView.findViewById(R.id.ll_pop_pic_op_zhuanfa);
        LinearLayout ll_pop_pic_op_baocun = (LinearLayout) popupLayoutView.findViewById(R.id.ll_pop_pic_op_baocun);
        LinearLayout ll_pop_pic_op_erweima = (LinearLayout) popupLayoutView.findViewById(R.id.ll_pop_pic_op_erweima);
        // Only the QR row and cancel stay visible; the save and forward rows are hidden.
        ll_pop_pic_op_erweima.setVisibility(View.VISIBLE);
        savePicTextView.setVisibility(View.GONE);
        ll_pop_pic_op_zhuanfa.setVisibility(View.GONE);
        ll_pop_pic_op_baocun.setVisibility(View.GONE);
        ll_pop_pic_op_erweima.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The decoded QR text opens as a URI; if no app handles it, the exception is
                // caught and nothing opens.
                Uri uri = Uri.parse(lClickUrl);
                String s = uri.getSchemeSpecificPart();
                Log.e("Sunrain", "uri.toString()=======ChatSpaceImageDetailActivity=========" + uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView cancelPicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_cancel);
        cancelPicTextView.setClickable(true);
        cancelPicTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses only a window that is showing, then drops the reference so the
                // next call builds a new one.
                if (mOpPicPopupWindow.isShowing()) {
                    mOpPicPopupWindow.dismiss();
                    mOpPicPopupWindow = null;
                }
            }
        });
    }

    /**
     * Saves an image to the gallery through cacheManager using its two string arguments, then
     * shows a success toast on the UI thread.
     */
    private final class OpPicTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            cacheManager.saveImageToGallery(ChatCommonWebActivity.this, params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Toast.makeText(ChatCommonWebActivity.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 周报回复接口
     * 
     */
    private class WeeklyReportReplyTask extends AsyncTask<Void, Void, String> {
		/**
		 * A missing token, user id or device id is filled from user_data preferences or the device
		 * and stored in Constant, so later requests reuse it.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			Map<String, String> map = new HashMap<String, String>();

			SharedPreferences userInfoShare = null;
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				if (userInfoShare == null) {
					userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
				}
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				if (userInfoShare == null) {
					userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				}
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
			// 手机Id
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = cn.com.pelveno.fang_com.utils.Utils.getDeviceId(mContext);
			}

			map.put("token", Constant.ACCESSTOKEN);
			map.put("pid", pid);
			map.put("weekreportId", weekreportId);
			map.put("deviceId", Constant.DEVICEID);
			map.put("replytext", replytext);
			// The five fields are JSON-encoded, encrypted by DESUtils with Constant.APP_CODE and
			// sent as the single OAInterEncryptPara form field. If encryption throws, params stays
			// empty and the POST carries no fields.
			String data = new Gson().toJson(map);

			Map<String, String> params = new HashMap<String, String>();
			try {
				String des = DESUtils.encrypt(data, Constant.APP_CODE);
				params.put("OAInterEncryptPara", des);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + Constant.WEEKLYREPORT;
			String json = "";
			try {
				// A thrown exception leaves json empty, which onPostExecute reports as a failed
				// send.
				json = HttpApi.postRequest(url, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			// 判断不同返回状态时的结果
			if (json != null && !StringUtils.isNullOrEmpty(json) && json != "CONNECTION_FAIL") {
				// Code 1 counts as success: the bar closes, the page reloads to show the reply and
				// the input is cleared. Other codes show the server message, and a body that does
				// not parse shows the network-failure text.
				SolvivoRightBean srb = JsonParser.json2Bean(json, SolvivoRightBean.class);
				if (srb != null && 1 == srb.getCode()) {
					Utils.hideSoftKeyBoard(ChatCommonWebActivity.this);
					ll_reply.setVisibility(View.GONE);
					et_weeklyreport.setVisibility(View.GONE);
					cover.setVisibility(View.GONE);
					btn_weeklyreport.setVisibility(View.VISIBLE);
					commonWebView.reload();
					et_weeklyreport.setText(null);
				} else {
					Toast.makeText(ChatCommonWebActivity.this, srb != null ? srb.getMessage() : "发送失败，请检查网络连接", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ChatCommonWebActivity.this, "发送失败，请检查网络连接", Toast.LENGTH_LONG).show();
			}
		}
    }
}
