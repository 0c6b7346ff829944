/*
 * Builds the About screen by inflating the shared home_page frame, with its title bar and content
 * area, and placing the about_page layout inside that content area. The fragment registers with
 * HomePageActivity's menu fragment as a hint-point listener, and hide() then hides the title's
 * message dot. All content clicks go through one onClick switch, which opens the guide, opens the
 * user protocol page or shows the share dialog. setMenu must be called before the title-bar menu
 * button is tapped, because that button's handler uses mMenu.
 */
package com.talridex.zerobuyphone.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.BaseFragment;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.homepage.dialog.ShareDialog;
import com.talridex.zerobuyphone.launchpage.GuideActivity;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.utils.Util;

public class AboutFragment extends BaseFragment implements View.OnClickListener,
		HintPointListener {

	private RelativeLayout mVersionNumBtn;
	private TextView mVersionNumTxt;
	private Button mFeaturesBtn;
	private Button mUserProtocalBtn;
	SlidingMenu mMenu;
	private ImageView hintPoint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout homePage = (FrameLayout) inflater.inflate(R.layout.home_page, null);
		((HomePageActivity)getActivity()).getMenuFrag().setHintPointListener(this);
		// hintPoint is taken from the title bar of homePage using this fragment's arguments, and
		// hide() uses it later.
		hintPoint = Util.setTitleMessagesHint(this.getArguments(), homePage);
		initTitleBar(homePage);
		FrameLayout homeContent = (FrameLayout) homePage.findViewById(R.id.home_content_view);
		// The layout is inflated without a parent and only attached at the addView call below.
		ScrollView aboutLayout = (ScrollView) inflater.inflate(R.layout.about_page, null); 
		mVersionNumBtn = (RelativeLayout)aboutLayout.findViewById(R.id.version_num_btn);
		mVersionNumBtn.setOnClickListener(this);
		mVersionNumTxt = (TextView)aboutLayout.findViewById(R.id.version_num_txt);
		// The version text shown comes from a string resource, not from the installed package.
		String versionName = getString(R.string.version_number);
		mVersionNumTxt.setText(versionName);
		mFeaturesBtn = (Button)aboutLayout.findViewById(R.id.new_features_btn);
		mFeaturesBtn.setOnClickListener(this);
		mUserProtocalBtn = (Button)aboutLayout.findViewById(R.id.user_protocal_btn);
		mUserProtocalBtn.setOnClickListener(this);
		aboutLayout.findViewById(R.id.share_btn).setOnClickListener(this);
		homeContent.addView(aboutLayout);
		return homePage;
	}
	
	private void initTitleBar(FrameLayout view) {
		TextView ltv = (TextView)view.findViewById(R.id.title_name);
		ltv.setText(getString(R.string.str_about));
		
		ImageView logo = (ImageView)view.findViewById(R.id.title_logo);
		logo.setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check keeps an already open menu from being shown again.
				if (!mMenu.isMenuShowing()) {
					mMenu.showMenu();
				}
			}
		});
	}
	
	public void setMenu(SlidingMenu menu) {
		mMenu = menu;
		// Full-screen touch mode lets the menu be swiped open from anywhere on the content.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onClick(View view) {
		Intent intent ;
		// Only these three button ids act; any other view id is ignored.
		switch (view.getId()) {
		case R.id.new_features_btn:
			intent = new Intent(getActivity(), GuideActivity.class);
			getActivity().startActivity(intent);
			// Entering slides in from the right, and UserProtocolPage reverses this with
			// in_from_left and out_to_right when it closes.
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.user_protocal_btn:
			intent = new Intent(getActivity(), UserProtocolPage.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.share_btn:
			new ShareDialog(getActivity(), R.style.DialogStyle).show();
			break;
		default:
			break;
		}
		
	}

	/**
	 * show() does nothing; only hide() changes the hint dot.
	 */
	@Override
	public void show() {
	}
	@Override
	public void hide() {
		hintPoint.setVisibility(View.INVISIBLE);
	}
	
}
