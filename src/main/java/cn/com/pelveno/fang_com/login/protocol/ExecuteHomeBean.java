/*
 * Response model that extends BaseBean with a data payload whose only content is a list of
 * ExecuteItemBean lists.
 */
package cn.com.pelveno.fang_com.login.protocol;

import java.util.ArrayList;
import java.util.List;

public class ExecuteHomeBean extends BaseBean{

	private ExecuteData data;

	public ExecuteData getData() {
		return data;
	}

	public void setData(ExecuteData data) {
		this.data = data;
	}
	
	public class ExecuteData {
		/**
		 * Stays null until set, and the outer list is stored by reference as given.
		 */
		private List<ArrayList<ExecuteItemBean>> mainItems;

		public List<ArrayList<ExecuteItemBean>> getMainItems() {
			return mainItems;
		}

		public void setMainItems(List<ArrayList<ExecuteItemBean>> mainItems) {
			this.mainItems = mainItems;
		}

	}
}
