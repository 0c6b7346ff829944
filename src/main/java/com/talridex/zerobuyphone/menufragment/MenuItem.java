/*
 * Mutable row data for the menu: a label, an icon resource id or -1 for none, and a message string
 * that the adapter reads differently for each row.
 */
package com.talridex.zerobuyphone.menufragment;

public class MenuItem {

	public String tag;
	public int iconRes;
	public String message;
	
	public MenuItem(String tag, int iconRes, String message) {
		this.tag = tag;
		this.iconRes = iconRes;
		this.message = message;
	}
	
}
