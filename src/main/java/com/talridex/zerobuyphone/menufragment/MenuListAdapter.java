/*
 * Draws each menu row from its MenuItem, choosing layout, background, icon and hint visibility by
 * position. It reads MenuFragment's hotlineCase and mLastPosition and calls back into
 * setMenuItemOn for the highlighted row. The fragment must be attached, since the screen size is
 * read from its activity on each call. The message string means something different per row: the
 * unread count on the notification row, hint text on the update row, and the number shown on the
 * hotline row.
 */
package com.talridex.zerobuyphone.menufragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;

public class MenuListAdapter extends ArrayAdapter<MenuItem> {
	
	final MenuFragment menuFragment;
	public MenuListAdapter(MenuFragment fragment, Context context) {
		super(context, 0);
		this.menuFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A row is reused only for the position it was drawn for: the rows differ in layout,
		// visibility and text, and nothing below resets what another position set.
		if (row == null || !Integer.valueOf(position).equals(row.getTag())) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.menu_item, null);
			row.setTag(position);
		}
		// The top-up row is always a fresh menu_item_1 view set to GONE; it carries no position
		// tag, so the reuse check above never recycles it.
		if (position == Constants.MENU_EASY_CHARGE_ITEM_INDEX) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.menu_item_1, null);
			row.setVisibility(View.GONE);
		} else if (((Util.getDefaultDisplaySize(this.menuFragment.getActivity()).y == 1280)
				|| (Util.getDefaultDisplaySize(this.menuFragment.getActivity()).y == 1920))
				&& (position == (this.menuFragment.hotlineCase - 2))) {
			// On 1280 or 1920 screens, position hotlineCase-2 is the first of two spacers (9 when
			// the hotline is 11); it only gets the plain background, and no text or icon is set.
			row.setBackgroundColor(Color.parseColor(this.menuFragment
					.getString(R.color.menu_background_color)));
		} else {
			// Spacer rows, including the one just above the hotline, get a flat background instead
			// of the press selector.
			if ((position == Constants.MENU_NO_EFFECT)
					|| (position == (this.menuFragment.hotlineCase - 1)))
				row.setBackgroundColor(Color.parseColor(this.menuFragment
						.getString(R.color.menu_background_color)));
			else {
				row.setBackgroundResource(R.drawable.menu_item_selector);
			}
			ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
			ImageView messageHintIcon = (ImageView) row.findViewById(R.id.menu_item_message_hint);
			TextView tv = (TextView) row.findViewById(R.id.row_title);
			tv.setText(getItem(position).tag);
			tv.measure(0, 0);
			int screenWidth = Util.getDefaultDisplaySize(this.menuFragment.getActivity()).x;
			// iconRes -1 hides both the icon and the message hint.
			if (getItem(position).iconRes != -1)
				icon.setImageResource(getItem(position).iconRes);
			else {
				icon.setVisibility(View.GONE);
				messageHintIcon.setVisibility(View.GONE);
			}
			if (position == Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX) {
				// "0" uses INVISIBLE, which keeps the hint's space; a message such as "3" shows
				// the hint.
				if (getItem(position).message.equals("0"))
					messageHintIcon.setVisibility(View.INVISIBLE);
				else
					messageHintIcon.setVisibility(View.VISIBLE);
			} else if (position == Constants.MENU_NO_EFFECT) {
				// A spacer shows only its border view, with no title.
				tv.setVisibility(View.GONE);
				row.findViewById(R.id.item_bordor).setVisibility(View.VISIBLE);
			} else if (position == Constants.MENU_UPDATE_ITEM_INDEX) {
				if (getItem(position).message.equals(""))
					messageHintIcon.setVisibility(View.GONE);
				else {
					messageHintIcon.setVisibility(View.VISIBLE);
				}
			} else if (position == this.menuFragment.hotlineCase) {
				// The hotline row shows its message, the service number, in italics; the title
				// indent is 40dp on screens wider than 540 px and 30dp otherwise.
				TextView versionView = (TextView) row.findViewById(R.id.row_version);
				versionView.setText(getItem(position).message);
				versionView.setTypeface(null, Typeface.ITALIC);
				versionView.setVisibility(View.VISIBLE);
				versionView.setGravity(Gravity.CENTER_VERTICAL);
				versionView.setPadding(0, 0, 10, 0);
				if (screenWidth > 540)
					tv.setPadding(Util.dp2px(getContext(), 40), 0, 10, 0);
				else {
					tv.setPadding(Util.dp2px(getContext(), 30), 0, 10, 0);
				}
			}
			// Only the five page rows have an on icon; any other position stays unhighlighted even
			// when mLastPosition points at it.
			if (this.menuFragment.mLastPosition == position) {
				switch (this.menuFragment.mLastPosition) {
				case Constants.MENU_HOME_PAGE_ITEM_INDEX:
					this.menuFragment.setMenuItemOn(row, R.drawable.icon_home_on);
					break;
				case Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX:
					this.menuFragment.setMenuItemOn(row, R.drawable.icon_order_on);
					break;
				case Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX:
					this.menuFragment.setMenuItemOn(row, R.drawable.icon_notification_on);
					break;
				case Constants.MENU_USER_GUIDE_ITEM_INDEX:
					this.menuFragment.setMenuItemOn(row, R.drawable.icon_guide_on);
					break;
				case Constants.MENU_ABOUT_PAGE_ITEM_INDEX:
					this.menuFragment.setMenuItemOn(row, R.drawable.icon_about_on);
					break;
				default:
					break;
				}
			}
		}
		return row;
	}
}
