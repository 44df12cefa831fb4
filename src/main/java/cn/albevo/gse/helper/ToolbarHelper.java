/*
 * Holds one flag, which BaseActivity.setToolbar reads to show the up button.
 */
package cn.albevo.gse.helper;

public class ToolbarHelper {
	private boolean backBtnShow;

	public void setBackBtnShow(boolean backBtnShow) {
		this.backBtnShow = backBtnShow;
	}

	public boolean isBackBtnShow() {
		return backBtnShow;
	}
}
