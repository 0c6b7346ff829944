/*
 * Callback run by MenuFragment.userLoginOut after the logout is saved.
 */
package com.talridex.zerobuyphone.menufragment;

/**
 * 帐号退出的点击事件监听器
 */
public interface OnLoginOutItemClickListener {
	public void OnLoginOutItemClick();
}
