package cn.com.pelveno.fang_com.beta_content.iwidgets;

/**
 * Supplies an icon resource for each page index from 0 to getCount()-1.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Get the number of pages in the adapter.
	 */
	int getCount();
}
