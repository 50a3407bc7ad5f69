/*
 * Keeps isVisible in step with both ways a tab can be switched, ViewPager paging and
 * FragmentTransaction show/hide, so subclasses check one flag. The flag starts true, so a fragment
 * that gets neither callback counts as visible.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面各页签Fragment的基类，isVisible 记录当前Fragment是否为用户可见的页签，
 * 子类在 onResume 中据此决定是否加载数据
 */
public class BaseFragment extends Fragment {

	/** Fragment当前是否可见 */
	protected boolean isVisible = true;

	/**
	 * ViewPager切换页签时调用
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
	}

	/**
	 * FragmentTransaction的show/hide切换页签时调用
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isVisible = !hidden;
	}
}
