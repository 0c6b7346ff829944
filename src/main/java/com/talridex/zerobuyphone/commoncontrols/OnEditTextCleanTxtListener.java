/*
 * Lets the input components report a clear-button click, passing themselves as v.
 */
package com.talridex.zerobuyphone.commoncontrols;

import android.view.View;

/**
 * 监听输入框清空按钮
 */
public interface OnEditTextCleanTxtListener {
	
	public void onCleanTxt(View v);
}
