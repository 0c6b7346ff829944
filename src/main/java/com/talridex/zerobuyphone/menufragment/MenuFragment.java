/*
 * Builds and drives the app's sliding side menu. onActivityCreated fills a MenuListAdapter with
 * page rows, spacer rows and, on three screen heights, a customer hotline row, then creates the
 * page fragments the menu will show. A click swaps the host activity's content to one of those
 * fragments, asks for login, launches the top-up client, starts an update, or opens a confirm
 * dialog whose answers all come back through one shared listener. The adapter reads mLastPosition
 * and hotlineCase while it draws rows, and the setters that edit a row's text need the adapter
 * already built, then re-set it so the list redraws.
 */
package com.talridex.zerobuyphone.menufragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.about.AboutFragment;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.business.UpdateBusiness;
import com.talridex.zerobuyphone.contractshistory.ContractsHistoryFragment;
import com.talridex.zerobuyphone.homepage.HomePageFragment;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;
import com.talridex.zerobuyphone.notificationcenter.NotificationCenterFragment;
import com.talridex.zerobuyphone.notificationcenter.OnReadAllMessagesBtnClickListener;
import com.talridex.zerobuyphone.userguide.UserGuideFragment;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;

/**
 * 菜单fragment
 */
public class MenuFragment extends ListFragment implements OnReadAllMessagesBtnClickListener{
	public static final String UPDATE = "update";
	/**当前选中项的字体大小*/
	private static final int FOCUS_ITEM_TEXT_SIZE = 20;
	/**未选中项的字体大小*/
	private static final int UNFOCUS_ITEM_TEXT_SIZE = 16; 
	private MenuListAdapter mAdapter;
	private SlidingMenu mMenu;
	
	/**
	 * Supplied from outside through setHomePageFragment; the other page fragments are created in
	 * onActivityCreated.
	 */
	private HomePageFragment mTagHomeFrag;
	private ContractsHistoryFragment mTagContractsHistoryFrag;
	private NotificationCenterFragment mTagNotificationCenterFrag;
	private UserGuideFragment mTagUserGuideFrag;
	private AboutFragment mTagAboutFrag;
	private HintPointListener hintPointListener;
	/**
	 * Unread count copied into the notification row when the menu is built, and passed to each
	 * opened page as notificationUnreadMessagesNumber.
	 */
	private int mMessageNum;
	private OnLoginOutItemClickListener mLoginOutItemClickListener;
	/**
	 * True after the contract history row was clicked while logged out; that click leaves
	 * mLastPosition unchanged.
	 */
	private boolean isLoginHistory;
	
	private boolean appUpdateAvailable;
	private SharedPreferences mPreferences;
	AlertDialog isExitAlert;
	/**
	 * Row the adapter draws highlighted; clicking this same row again only toggles the menu.
	 */
	int mLastPosition;
	AlertDialog isCallingAlert;
	/**
	 * Index of the hotline row: 10 or 11 depending on screen height, or -1 so that no row matches.
	 */
	int hotlineCase;
	AlertDialog installAlert;
	/**
	 * Shared by every dialog in this class; it tells them apart by comparing the dialog with the
	 * stored fields, so each dialog must be kept in its field before it is shown. In the branches
	 * below only the positive button, the one set with setButton, acts.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//退出确认对话框
			if (dialog == isExitAlert) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					userLoginOut();
					break;
				}
			//拨打电话确认对话框
			}else if(dialog == isCallingAlert){
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// Calling is refused with a toast only when the SIM is reported absent; any
					// other SIM state goes on to dial.
					TelephonyManager telphonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
					int state = telphonyManager.getSimState(); 
					if(TelephonyManager.SIM_STATE_ABSENT == state){
						Util.toastMessage("拨打失败！请确认sim卡是否可用！", getActivity());
					}else{						
						// ACTION_CALL dials straight away without the dialer's confirm step and
						// needs the CALL_PHONE permission.
						Intent callServiceNumIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ Configuration.getInstance().readServiceNumber()));
						startActivity(callServiceNumIntent);
					}
					break;
				}
			}
		}
		
	};

	/**
	 * 启动如意充值客户端，未安装时提示安装
	 */
	private void launchEasyCharge() {
		// Any exception while looking up or starting the launch intent is taken to mean the client
		// is not installed, and an install prompt is shown instead.
		try{
			Intent intent = getActivity().getPackageManager()
					.getLaunchIntentForPackage("com.talridex.easycharge");
			getActivity().startActivity(intent);
		} catch (Exception e) {
			installAlert = new AlertDialog.Builder(getActivity()).create();
			installAlert.setMessage("您还未安装如意充值，是否需要安装?");
			installAlert.setButton("确定", listener);
			installAlert.setButton2("取消", listener);
			installAlert.show();
		}
		
	}
	
	/**
	 * 退出登录对话框
	 */
	private void loginOut(){
		// Confirm reaches userLoginOut through listener, which recognises this dialog because it
		// is stored in isExitAlert.
		isExitAlert = new AlertDialog.Builder(getActivity()).create();
		isExitAlert.setMessage("确定要退出登录吗?");
		isExitAlert.setButton("确定", listener);
		isExitAlert.setButton2("取消", listener);
		isExitAlert.show();
	}
	
	/**
	 * 
	 * @return 合约历史tag
	 */
	public ContractsHistoryFragment getContractsHistoryFragment(){
		return mTagContractsHistoryFrag;
	}
	/**
	 * 获得是否因查看历史合约而需要登录的状态
	 * @return 未登录时点击了历史合约则为true
	 */
	public boolean getLoginHistoryStatus(){
		return isLoginHistory;
	}
	
	public int getMenuLastPosition(){
		return mLastPosition;
	}
	
	public NotificationCenterFragment getNotificationCenterFragment(){
		return this.mTagNotificationCenterFrag;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// -1 matches no list position, so on a screen height other than 960, 1280 or 1920 no click
		// opens the call dialog.
		hotlineCase  = -1;
		isLoginHistory = false;
		mPreferences	= this.getActivity().getSharedPreferences("zerobuyphone.pref",Context.MODE_PRIVATE);
	    appUpdateAvailable = mPreferences.getBoolean("appUpdateHint", false);
		// Rows are added in display order, so their indices are their positions: 0 home, 1 top-up,
		// 2 history, 3 notifications, 4 spacer, 5 guide, 6 update, 7 about, 8 login or logout.
		mAdapter = new MenuListAdapter(this,this.getActivity());
		mAdapter.add(new MenuItem("首页",R.drawable.icon_home,""));
		mAdapter.add(new MenuItem("翼充值",R.drawable.icon_charge,""));
		mAdapter.add(new MenuItem("历史合约",R.drawable.icon_order,""));
		// Uses the count given to setNotifyMessageNum before this point; a message of "0" makes
		// the adapter hide the unread hint.
		mAdapter.add(new MenuItem("公告通知",R.drawable.icon_notification,Integer.toString(mMessageNum)));
		// Icon -1 marks a row drawn without an icon.
		mAdapter.add(new MenuItem("",-1,""));
		mAdapter.add(new MenuItem("用户指南",R.drawable.icon_guide,""));
		if(appUpdateAvailable){
		    mAdapter.add(new MenuItem("软件更新",R.drawable.icon_update,""));
		}
		else{
		    mAdapter.add(new MenuItem("软件更新",R.drawable.icon_update,""));
		}
		mAdapter.add(new MenuItem(getString(R.string.str_about),R.drawable.icon_about,""));
		// The label follows the stored login state; setLoginItem and userLoginOut change it later.
		if(Util.getLoginStatus(mPreferences)){
			mAdapter.add(new MenuItem("退出登录",R.drawable.icon_login_out,""));
		}else{
			mAdapter.add(new MenuItem("登录",R.drawable.icon_login_out,""));
		}
		// 按屏幕高度补齐空白项，客服热线放在最后
		switch (Util.getDefaultDisplaySize(this.getActivity()).y) {
		// Example: height 960 adds one spacer at 9 and the hotline at 10; 1280 and 1920 add
		// spacers at 9 and 10 and the hotline at 11.
		case 960:
			mAdapter.add(new MenuItem("",-1,""));
			mAdapter.add(new MenuItem(getString(R.string.customer_hotline),-1, Configuration.getInstance().readServiceNumber()));
			hotlineCase = 10;
		break;
		case 1280:
			mAdapter.add(new MenuItem("",-1,""));
			mAdapter.add(new MenuItem("",-1,""));
			mAdapter.add(new MenuItem(getString(R.string.customer_hotline),-1, Configuration.getInstance().readServiceNumber()));
			hotlineCase = 11;
			break;
		case 1920:
			mAdapter.add(new MenuItem("",-1,""));
			mAdapter.add(new MenuItem("",-1,""));
			mAdapter.add(new MenuItem(getString(R.string.customer_hotline),-1, Configuration.getInstance().readServiceNumber()));
			hotlineCase = 11;
			break;
		}
		setListAdapter(mAdapter);
		
		// Created once and reused on every click while this fragment lives;
		// setNotificationCenterFragment can replace the notification one.
		mTagContractsHistoryFrag = new ContractsHistoryFragment();
		mTagNotificationCenterFrag = new NotificationCenterFragment();
	    mTagUserGuideFrag = new UserGuideFragment();
        mTagAboutFrag = new AboutFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_list, null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fragment = null;
		// Clicking the row already shown only calls mMenu.toggle(); the last row is exempt so it
		// can be clicked repeatedly.
		if (!(mLastPosition == position && position != mAdapter.getCount() - 1)) {
			// Only the page rows move the highlight; a history click while logged out just sets
			// isLoginHistory and leaves the highlight where it was.
			if ((position == Constants.MENU_HOME_PAGE_ITEM_INDEX)
					|| (position == Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX)
					|| (position == Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX)
					|| (position == Constants.MENU_USER_GUIDE_ITEM_INDEX)
					|| (position == Constants.MENU_ABOUT_PAGE_ITEM_INDEX)) {
				if ((position == Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX)
						&& !Util.getLoginStatus(mPreferences)) {
					isLoginHistory = true;
				} else {
					mLastPosition = position;
					isLoginHistory = false;
				}
			}
			// Every opened page receives the unread count and the update flag, which is re-read
			// from preferences on each click.
			Bundle data = new Bundle();
			data.putInt("notificationUnreadMessagesNumber", mMessageNum);
			appUpdateAvailable = mPreferences.getBoolean("appUpdateHint", false);
			data.putBoolean("appUpdateHint", appUpdateAvailable);
			switch (position) {
			case Constants.MENU_HOME_PAGE_ITEM_INDEX:
				fragment = mTagHomeFrag;
				((HomePageFragment) fragment).setMenu(mMenu);
				break;
			case Constants.MENU_EASY_CHARGE_ITEM_INDEX:
				launchEasyCharge();
				break;
			case Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX:
				// Reads the loginStatus key directly; when logged out it records
				// history_contract_login and returns before any fragment switch or hotline check,
				// and the login result arrives at the host activity.
				if (!mPreferences.getBoolean("loginStatus", false)) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("history_contract_login",true);
					editor.commit();
					this.getActivity().startActivityForResult(
							new Intent(this.getActivity(),	OldUserLoginActivity.class),
							Constants.LOGIN_REQUEST_CODE);
					return;
				}else{
					fragment = mTagContractsHistoryFrag;
					((ContractsHistoryFragment)fragment).setMenu(mMenu);
				}
				
				break;
			case Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX:
				fragment = mTagNotificationCenterFrag;
				mTagNotificationCenterFrag.setOnReadAllMessagesBtnClickListener(this);
				((NotificationCenterFragment)fragment).setMenu(mMenu);
				break;
			case Constants.MENU_USER_GUIDE_ITEM_INDEX:
				fragment = mTagUserGuideFrag;
				((UserGuideFragment)fragment).setMenu(mMenu);
				break;
			// Returns at once, so no page is switched and the hotline check is skipped.
			case Constants.MENU_UPDATE_ITEM_INDEX:
				UpdateBusiness.getInstance().forceUpdate();
				return;
			case Constants.MENU_ABOUT_PAGE_ITEM_INDEX:
				fragment = mTagAboutFrag;
				((AboutFragment)fragment).setMenu(mMenu);
				break;
			case Constants.MENU_LOGIN_OUT_ITEM_INDEX:
				// Logged in opens the logout confirm; logged out opens the login screen marked
				// with START_BY_MENU.
				if (Util.getLoginStatus(mPreferences)) {
					loginOut();
				} else {
					this.getActivity().startActivityForResult(
							new Intent(this.getActivity(), OldUserLoginActivity.class)
									.putExtra(Constants.START_BY_MENU, true),
							Constants.LOGIN_REQUEST_CODE);
				}
				break;
			default:
				break;
			}
			
			// Checked outside the switch because the hotline index depends on screen height.
			if(position == hotlineCase){
				isCallingAlert = new AlertDialog.Builder(getActivity()).create();
				isCallingAlert.setMessage("是否需要拨打客服热线?");
				isCallingAlert.setButton("确定", listener);
				isCallingAlert.setButton2("取消", listener);
				isCallingAlert.show();
			}
			// Null when the clicked row opened no page, so the current content stays.
			if (fragment != null) {
				fragment.setArguments(data);
				switchFragment(fragment);
			}
		} else {
			mMenu.toggle();
		}
	}
	
	@Override
	public void onReadAllMessagesBtnClick() {
		// Zeroing the row's message makes the adapter hide the unread hint; re-setting the adapter
		// makes the list rebuild its rows through getView.
		mMessageNum = 0;
		mAdapter.getItem(Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX).message = "0";
		setListAdapter(mAdapter);
	}

	public void setHintPointListener(HintPointListener hintPointListener) {
		this.hintPointListener = hintPointListener;
	}
	
	public void setHomePageFragment(HomePageFragment fragment){
		mTagHomeFrag = fragment;
	}
	
	public void setLoginItem(){
		// Needs onActivityCreated to have built the adapter; only the label changes, the icon
		// stays.
		mAdapter.getItem(Constants.MENU_LOGIN_OUT_ITEM_INDEX).tag = "退出登录";
		setListAdapter(mAdapter);
	}

	public void setLoginOutOnclickListener(
			OnLoginOutItemClickListener onLoginOutItemClickListener) {
		mLoginOutItemClickListener = onLoginOutItemClickListener;
	}

	public void setMenu(SlidingMenu menu){
		mMenu = menu;
	}
	
	/**
	 * 菜单项失去焦点时，图标的动态切换和字体大小切换
	 * @param converView
	 * @param res 图标的资源ID
	 */
	public void setMenuItemOff(View converView, int res){
		// Text size is in sp; the color resource is read as a string and parsed, so it must hold a
		// form Color.parseColor accepts.
		ImageView menuItemIcon = (ImageView)converView.findViewById(R.id.row_icon);
		menuItemIcon.setImageResource(res);
		TextView menuItemText = (TextView)converView.findViewById(R.id.row_title);
		menuItemText.setTextSize(UNFOCUS_ITEM_TEXT_SIZE);
		menuItemText.setTextColor(Color.parseColor(getString(R.color.grey)));
	}
	
	/**
	 * 更改菜单焦点时，图标的动态切换和字体大小切换
	 * @param converView
	 * @param res 图标的资源ID
	 */
	public void setMenuItemOn(View converView, int res){
		// Called by the adapter for the row at mLastPosition, with that page's on icon.
		ImageView menuItemIcon = (ImageView)converView.findViewById(R.id.row_icon);
		menuItemIcon.setImageResource(res);
		TextView menuItemText = (TextView)converView.findViewById(R.id.row_title);
		menuItemText.setTextSize(FOCUS_ITEM_TEXT_SIZE);
		menuItemText.setTextColor(Color.parseColor(getString(R.color.white)));
	}
	public synchronized void setMenuLastPosition(int position){
		mLastPosition = position;
	}
	
	public void setNotificationCenterFragment(NotificationCenterFragment fragment){
		this.mTagNotificationCenterFrag = fragment;
	}
	
	public void setNotifyMessageNum(int num){
		mMessageNum = num;
	}

	public void setUpdateItemMessage(String message){
		// An empty message hides the update hint in the adapter; any other text shows it.
		mAdapter.getItem(Constants.MENU_UPDATE_ITEM_INDEX).message = message;
		setListAdapter(mAdapter);
    }
	
	public void switchFragment(Fragment fragment) {
		// Does nothing when detached or when hosted by an activity other than HomePageActivity.
		if (getActivity() == null)
			return;
		
		if (getActivity() instanceof HomePageActivity) {
			HomePageActivity hpa = (HomePageActivity) getActivity();
			hpa.switchContent(fragment);
		}
		
	}

	/**
	 * 调用主页
	 */
	public void toggleHomePage(){
		// The highlight moves only when the list next draws its rows.
		switchFragment(mTagHomeFrag);
		//选中主页
		mLastPosition = Constants.MENU_HOME_PAGE_ITEM_INDEX;
	}

	public void userLoginOut(){

		// Order: relabel the row, clear the stored login flag with a synchronous commit, notify
		// the listener, then select home; the listener must have been set beforehand.
		mAdapter.getItem(Constants.MENU_LOGIN_OUT_ITEM_INDEX).tag = "登录";
		setListAdapter(mAdapter);
		SharedPreferences.Editor loginEditor = mPreferences.edit();
		loginEditor.putBoolean("loginStatus", false);
		loginEditor.commit();
		mLoginOutItemClickListener.OnLoginOutItemClick();
		//选中主页
		mLastPosition = Constants.MENU_HOME_PAGE_ITEM_INDEX;
	}
}
