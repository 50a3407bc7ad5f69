/*
 * Reuses WebViewActivity and overrides only the URL source and a fixed title, so the page's own
 * title never replaces it.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

/**
 * 查看流程：消息详情的“查看流程”打开，加载 extra "processUrl"
 */
public class CheckProcessWebView extends WebViewActivity {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("processUrl");
	}

	@Override
	protected String getPageTitle() {
		return "查看流程";
	}
}
