/*
 * Declares a single callback, OnViewChange, which takes one int.
 */
package com.talridex.zerobuyphone.commoncontrols;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
