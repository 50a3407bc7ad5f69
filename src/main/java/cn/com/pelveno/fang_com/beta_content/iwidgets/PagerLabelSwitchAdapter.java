/*
 * Supplies one ZoneSecondBusiFragment per tab title. Each is built from the TransactionContentBean
 * at the same index, plus the menu name and matter type given to the constructor. The tab count
 * and titles come from the title array, while getItem reads the bean list, so the two must match
 * index by index. instantiateItem replaces whatever fragment the base adapter returns with a new
 * one under the same tag, so the page content is rebuilt every time a page is instantiated.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import cn.com.pelveno.fang_com.beta_content.fragment.ZoneSecondBusiFragment;
import cn.com.pelveno.fang_com.beta_content.protocol.TransactionContentBean;
import cn.com.pelveno.fang_com.login.protocol.ExecuteItemBean;
import cn.com.pelveno.fang_com.utils.LogManagerControl;

import java.util.List;

/*待办事宜、待办办件的Adapter*/
public class PagerLabelSwitchAdapter extends FragmentPagerAdapter {
	private final static String TAG="PagerLabelSwitchAdapter";
	private Context mContext;
	//页签的输入的变量
	private String[] mArray;
	private List<TransactionContentBean>mTransBeanList;
	private String mMenuName;
	private String mMatterType;
	private  FragmentManager fManager;
	
	public PagerLabelSwitchAdapter(FragmentManager fm, Context context,String[] array,List<TransactionContentBean> transBeans, String menuName,String matterType) {
		super(fm);
		LogManagerControl.ShowLog(TAG, "调用PagerLabelSwitchAdapter()构造方法", "V");
		this.mContext=context;
		this.mArray=array;
		this.mTransBeanList=transBeans;
		this.mMenuName=menuName;	//由于二级业务页面的业务是由个人的办件和事宜传过来的，需要添加个menuName进行区分
		this.mMatterType=matterType;
		this.fManager=fm;
	}

	@Override
	public Fragment getItem(int position) {
		LogManagerControl.ShowLog(TAG, "调用PagerLabelSwitchAdapter的getItem()", "V");
		// The modulo keeps the index below the title count, e.g. position 5 with 3 titles reads
		// bean 2; the bean list must hold at least as many entries as there are titles.
		TransactionContentBean transactionContentBean=mTransBeanList.get(position%getCount());
		ZoneSecondBusiFragment zoneSecondBusiFragment=null;
		// A null bean is only logged, and null is returned as the fragment.
		if(transactionContentBean!=null){
			String itemTypeCode= transactionContentBean.getTypeCode();
			String itemServiceTypeId=transactionContentBean.getServiceTypeId();
			List<List<ExecuteItemBean>>itemBeanLists=transactionContentBean.getContent();
			zoneSecondBusiFragment=ZoneSecondBusiFragment.getInstance(mContext,itemBeanLists, itemTypeCode, itemServiceTypeId,mMenuName,mMatterType);
		}else{
			LogManagerControl.ShowLog(TAG, "调用getItem(int position) ,null", "V");
		}
		return zoneSecondBusiFragment;
	}

	@Override
	public int getCount() {
		return mArray.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mArray[position];
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogManagerControl.ShowLog(TAG, "instantiateItem()", "V");
		// The base class returns either the fragment already added under this position's tag or a
		// new one from getItem; that tag is kept so the base class can find the replacement later.
		final Fragment fragment = (Fragment) super.instantiateItem(container, position); 
		final String fragmentTag = fragment.getTag(); 
		 // 通过fragment的tag替换fragment，而不是recreate
		FragmentTransaction ft = fManager.beginTransaction(); 

		// Fragment每次从新移除、重加载，可取的到更新的效果
		// 移除旧的fragment
		ft.remove(fragment);
		// 换成新的fragment
		Fragment newFragment = getItem(position);
		// 添加新的fragment时必须用前面获得的tag，这点很重要
		ft.add(container.getId(), newFragment, fragmentTag);
		ft.attach(newFragment);
		// Allowing state loss lets the swap commit even after the host has saved its state; the
		// change is then lost if that state is restored.
		ft.commitAllowingStateLoss();

		return newFragment;
	}

}
