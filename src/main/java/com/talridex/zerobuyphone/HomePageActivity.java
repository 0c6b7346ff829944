/*
 * Hosts the main screen: a content fragment in R.id.home_page and a sliding side menu. onCreate
 * shows a loading dialog and starts two things that run independently, the notice request and a
 * HomePageAsynctask. The task's result comes back to initHomePage, which on success builds the
 * home page or notification center fragment, the menu and its listeners, and on failure offers
 * retry or exit. The notice callback merges fetched notice ids into a JSON read-status array kept
 * in shared preferences and counts unread entries into mUnreadMessageNum. Later navigation goes
 * through switchContent, onKeyDown, onResume and onActivityResult, which read preference flags and
 * intent extras to pick the shown fragment.
 */
package com.talridex.zerobuyphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.business.UpdateBusiness;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.contractshistory.ContractsHistoryFragment;
import com.talridex.zerobuyphone.homepage.HomePageFragment;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.menufragment.MenuFragment;
import com.talridex.zerobuyphone.menufragment.OnLoginOutItemClickListener;
import com.talridex.zerobuyphone.notificationcenter.NotificationCenterFragment;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.NoticeData;
import com.talridex.zerobuyphone.website.ApiClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomePageActivity extends BaseFragmentActivity
    implements OnLoginOutItemClickListener {
  /**
   * The fragment last placed in R.id.home_page. It is taken from the fragment manager on
   * recreation and replaced by initHomePage, switchContent and the login and logout paths.
   */
  Fragment mContent;
  /**
   * Sent to fragments as appUpdateHint. It is reread from the appUpdateHint preference only when
   * back returns to the home page, so initHomePage passes its initial false.
   */
  private boolean appUpdateAvailable;
  SlidingMenu menu;
  MenuFragment menuFrag;
  private HomePageFragment mHomePage;
  LoadingDialog dialog;
  /**
   * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
   * ends the process.
   */
  private long mExitTime = 0;
  private static final String CONTENT = "content";
  /**
   * Set false by the menu open listener and true by the closed listener and by a back press while
   * open, so it follows whether the menu is closed rather than which fragment is shown.
   */
  boolean mIsOnHomePage = true;
  /**
   * Unread notice count. setNoticeReadStatus sets it, a failed request or JSON error zeroes it,
   * and onResume shows it through the message_hint dot.
   */
  int mUnreadMessageNum;
  private SharedPreferences preferences;

  /**
   * Serves the network-error dialog. Retry runs the load task again and reshows the loading
   * dialog; exit finishes with the slide animation and then ends the process with System.exit.
   */
  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
      case AlertDialog.BUTTON_POSITIVE:
        new HomePageAsynctask(HomePageActivity.this)
            .execute();
        if (!HomePageActivity.this.dialog.isShowing()) {
          HomePageActivity.this.dialog.show();
        }
        break;
      case AlertDialog.BUTTON_NEGATIVE:
        HomePageActivity.this.finish();
        HomePageActivity.this
            .overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        System.exit(0);
        break;
      default:
        break;
      }
    }

  };

  /**
   * Its outcome only changes the unread count and the stored read-status array; it does not touch
   * the views.
   */
  private Callback<List<NoticeData>> noticeCallBack = new Callback<List<NoticeData>>() {

    @Override
    public void failure(RetrofitError error) {
      mUnreadMessageNum = 0;
    }

    @Override
    public void success(List<NoticeData> noticeList, Response response) {
      setNoticeReadStatus(noticeList);
    }

  };

  /**
   * Toggles rather than closes, so the menu closes only if it is still open when the runnable runs
   * 200 ms later on the main looper.
   */
  private void closeMenu() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        menu.toggle();
      }
    }, 200);
  }

  /**
   * Both buttons go to listener, which tells them apart by the which argument.
   */
  private void handleRequestNetError() {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
    AlertDialog dlg = new AlertDialog.Builder(HomePageActivity.this)
        .create();
    dlg.setMessage("网络连接失败");
    dlg.setButton("重试",
        listener);
    dlg.setButton2("退出", listener);
    dlg.show();
  }

  /**
   * Builds the sliding menu over the activity content and a new MenuFragment wired to the menu and
   * to this activity as logout listener. initHomePage attaches the fragment to menu_frame right
   * after this call.
   */
  private void initMenu() {
    menu = new SlidingMenu(this);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    menu.setShadowWidthRes(R.dimen.shadow_width);
    menu.setShadowDrawable(R.drawable.shadow);
    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    menu.setFadeDegree(0.35f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    menu.setMenu(R.layout.menu_frame);
    menuFrag = new MenuFragment();
    menuFrag.setMenu(menu);
    menuFrag.setLoginOutOnclickListener(this);
  }
  
  /**
   * Both branches make mHomePage: back, menu row 0 and logout return to it from the notification
   * center.
   */
  private void newContentFragment(Bundle data, boolean newNotificationCenterPageFlag) {
    // Example: with notificationCenterPage true, the notification center is shown first while
    // mHomePage waits unshown with the same arguments.
    if (newNotificationCenterPageFlag) {
      mHomePage = new HomePageFragment();
      mHomePage.setArguments(data);
      mContent = new NotificationCenterFragment();
      mContent.setArguments(data);
    } else {
      mHomePage = new HomePageFragment();
      mContent = mHomePage;
      mContent.setArguments(data);
    }
  }

  /**
   * Both listeners look up menu rows by the index constants through getChildAt on menuFrag's list
   * view, so they rely on each row sitting at that child position.
   */
  private void setMenuListener() {
    // Highlight the current menu item when the menu opens
    menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

      @Override
      public void onOpen() {
        // The home row is lit only while a home page is the content and home was the last chosen
        // row; the switch below has no home case.
        if (mContent instanceof HomePageFragment) {
          if (menuFrag.getMenuLastPosition() == Constants.MENU_HOME_PAGE_ITEM_INDEX) {
            menuFrag.setMenuItemOn(
                menuFrag.getListView().getChildAt(Constants.MENU_HOME_PAGE_ITEM_INDEX),
                R.drawable.icon_home_on);
          }
        }

        switch (menuFrag.getMenuLastPosition()) {
        case Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX:
          menuFrag.setMenuItemOn(
              menuFrag.getListView().getChildAt(Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX),
              R.drawable.icon_order_on);
          break;
        case Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX:
          menuFrag.setMenuItemOn(
              menuFrag.getListView().getChildAt(Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX),
              R.drawable.icon_notification_on);
          break;
        case Constants.MENU_USER_GUIDE_ITEM_INDEX:
          menuFrag.setMenuItemOn(
              menuFrag.getListView().getChildAt(Constants.MENU_USER_GUIDE_ITEM_INDEX),
              R.drawable.icon_guide_on);
          break;
        case Constants.MENU_ABOUT_PAGE_ITEM_INDEX:
          menuFrag.setMenuItemOn(
              menuFrag.getListView().getChildAt(Constants.MENU_ABOUT_PAGE_ITEM_INDEX),
              R.drawable.icon_about_on);
          break;
        default:
          break;

        }
        // Lets the next back press fall through to default handling, which closes the menu instead
        // of leaving the page.
        mIsOnHomePage = false;
      }
    });

    menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

      @Override
      public void onClosed() {
        // Every row returns to its plain icon, whichever one was lit.
        mIsOnHomePage = true;
        menuFrag.setMenuItemOff(
            menuFrag.getListView().getChildAt(Constants.MENU_HOME_PAGE_ITEM_INDEX),
            R.drawable.icon_home);
        menuFrag.setMenuItemOff(
            menuFrag.getListView().getChildAt(Constants.MENU_CONTRACT_HISTORY_ITEM_INDEX),
            R.drawable.icon_order);
        menuFrag.setMenuItemOff(
            menuFrag.getListView().getChildAt(Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX),
            R.drawable.icon_notification);
        menuFrag.setMenuItemOff(
            menuFrag.getListView().getChildAt(Constants.MENU_USER_GUIDE_ITEM_INDEX),
            R.drawable.icon_guide);
        menuFrag.setMenuItemOff(
            menuFrag.getListView().getChildAt(Constants.MENU_ABOUT_PAGE_ITEM_INDEX),
            R.drawable.icon_about);
      }
    });
  }
  
  /**
   * Merges the fetched notices into the stored array of {noticeId, noticeReaded}, saves it and
   * sets mUnreadMessageNum. Stored ids that are not fetched again stay in the array and still
   * count. Example: stored [{1,true},{2,false}] and fetched ids 2 and 3 give
   * [{1,true},{2,false},{3,false}] and a count of 2.
   */
  final void setNoticeReadStatus(List<NoticeData> noticeList) {
    String noticeReadStatus = preferences.getString("notificationMessageReadStatus", null);
    JSONArray noticeReaded;
    try {
      // First run with nothing stored: every fetched notice is unread, so the count is the list
      // size.
      if (noticeReadStatus == null) {
        noticeReaded = new JSONArray();
        mUnreadMessageNum = noticeList.size();
        for (int i = 0; i < noticeList.size(); i++) {
          JSONObject noticeObject = new JSONObject();
          noticeObject.put("noticeId", noticeList.get(i).getNoticeId());
          noticeObject.put("noticeReaded", false);
          noticeReaded.put(noticeObject);
        }
      } else {
        noticeReaded = new JSONArray(noticeReadStatus);
        for (int i = 0; i < noticeList.size(); i++) {
          // alreadyStored becomes true when the id is stored; only unseen ids are appended.
          boolean alreadyStored = false;
          for (int j = 0; j < noticeReaded.length(); j++) {
            if (noticeList.get(i).getNoticeId() == noticeReaded
                .getJSONObject(j).getInt("noticeId")) {
              alreadyStored = true;
            }
          }
          if (alreadyStored == false) {
            JSONObject noticeObject = new JSONObject();
            noticeObject.put("noticeId", noticeList.get(i).getNoticeId());
            noticeObject.put("noticeReaded", false);
            noticeReaded.put(noticeObject);
          }
        }
        
        // Counted over the whole merged array, not only the notices fetched this time.
        mUnreadMessageNum = 0;
        for (int i = 0; i < noticeReaded.length(); i++) {
          if (!noticeReaded.getJSONObject(i).getBoolean("noticeReaded")) {
            mUnreadMessageNum++;
          }
        }
      }
      
      SharedPreferences.Editor prefEditor = preferences.edit();
      prefEditor.putString("notificationMessageReadStatus",
          noticeReaded.toString());
      prefEditor.commit();
    } catch (JSONException e) {
      // On a JSON error nothing is saved, so the stored array stays as it was.
      mUnreadMessageNum = 0;
      e.printStackTrace();
    }    
  }
  
  private void showMenuWhenFirstStart() {
    // The flag is cleared at once rather than after the menu opens, so the delayed menu is
    // attempted on the first launch only.
    if (preferences.getBoolean("isFirstStart", true)) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          menu.showMenu();
        }
      }, 1500);

      SharedPreferences.Editor prefEditor = preferences.edit();
      prefEditor.putBoolean("isFirstStart", false);
      prefEditor.commit();
    }
  }

  private void showNewContractView() {
    // Points mContent back at mHomePage without any fragment transaction, then calls setLoginItem,
    // as onResume does when the stored login status is true.
    mContent = mHomePage;
    menuFrag.setLoginItem();
  }

  /**
   * Resets the home page; if another item was shown the menu switches back to home, otherwise it
   * just closes. A home page not on screen sets itself up from the preferences when it is shown.
   */
  @Override
  public void OnLoginOutItemClick() {
    // Only a home page currently added to the activity is refreshed here.
    if (mHomePage.isAdded()) {
      mHomePage.initData();
      mHomePage.checkoutStatus();
    }
    mContent = mHomePage;
    if (menuFrag.getMenuLastPosition() != Constants.MENU_HOME_PAGE_ITEM_INDEX) {
      menuFrag.toggleHomePage();
    } else {
      closeMenu();
    }
  }

  public SlidingMenu getMenu() {
    return menu;
  }

  public MenuFragment getMenuFrag() {
    return menuFrag;
  }
  
  /**
   * Recounts unread entries straight from the stored JSON and leaves mUnreadMessageNum alone; with
   * no stored array or on a parse error it returns 0.
   */
  public int getUnreadMessagesNum() {
    String noticeReadStatus = preferences.getString("notificationMessageReadStatus", null);
    if (noticeReadStatus == null) {
      return 0;
    } else {
      try {
        JSONArray noticeReaded = new JSONArray(noticeReadStatus);
        int unReadMessageNum = 0;
        for (int i = 0; i < noticeReaded.length(); i++) {
          if (!noticeReaded.getJSONObject(i).getBoolean("noticeReaded")) {
            unReadMessageNum++;
          }
        }
        return unReadMessageNum;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * loaded is true when the load succeeded; false shows the retry/exit dialog and builds nothing.
   */
  public void initHomePage(Boolean loaded) {
    if (!loaded) {
      handleRequestNetError();
    } else {
      // The update check starts on every successful load, including one after a retry.
      UpdateBusiness.getInstance().init(this);
      UpdateBusiness.getInstance().udate();
      Bundle data = new Bundle();
      // Uses whatever count the notice callback has set by now; it may still be 0 if the notice
      // request has not answered yet.
      data.putInt("notificationUnreadMessagesNumber", mUnreadMessageNum);
      data.putBoolean("appUpdateHint", appUpdateAvailable);
      newContentFragment(data, this.getIntent().getBooleanExtra("notificationCenterPage", false));
      
      // A notificationCenter extra overrides the notificationCenterPage choice. The extra is
      // removed so onResume does not open the center a second time.
      if (getIntent().getStringExtra("notificationCenter") != null) {
        mContent = new NotificationCenterFragment();
        mContent.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_page, mContent)
            .commit();
        
        getIntent().removeExtra("notificationCenter");
      } else {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_page, mContent)
            .commit();
      }
      // The menu is built only here, so menu and menuFrag stay null until the first successful
      // load; onBackPressed, onKeyDown and onResume check for that.
      initMenu();
      menuFrag.setNotifyMessageNum(mUnreadMessageNum);
      getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFrag)
          .commit();
      // In both cases menuFrag gets mHomePage for its home row. In the notification center case
      // that row is also marked last chosen, so a later back returns to the home page.
      if (mContent instanceof HomePageFragment) {
        menuFrag.setHomePageFragment(mHomePage);
        ((HomePageFragment) mContent).setMenu(menu);
      } else if (mContent instanceof NotificationCenterFragment) {
        menuFrag.setHomePageFragment(mHomePage);
        mHomePage.setMenu(menu);
        menuFrag.setMenuLastPosition(Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX);
        menuFrag
            .setNotificationCenterFragment((NotificationCenterFragment) mContent);
        ((NotificationCenterFragment) mContent).setMenu(menu);
        ((NotificationCenterFragment) mContent)
            .setOnReadAllMessagesBtnClickListener(menuFrag);
      }
      setMenuListener();
      showMenuWhenFirstStart();
      // Closes the loading dialog shown in onCreate or by a retry.
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 102: logged in, 103: logged out
    if (Constants.LOGIN_REQUEST_CODE == resultCode) {
      // From the home page, a login started from the menu only closes the menu. In every other
      // case the menu switches to its home row if another row was last chosen.
      if (mContent instanceof HomePageFragment) {
        showNewContractView();
        if (data != null) {
          if (data.getBooleanExtra("startByMenu", false)) {
            closeMenu();
            return;
          }
        }
      }
      if (menuFrag.getMenuLastPosition() != Constants.MENU_HOME_PAGE_ITEM_INDEX) {
        menuFrag.toggleHomePage();
      }
    } else if (Constants.NEW_USER_LOGINOUT_REQUEST_CODE == resultCode) {
      menuFrag.userLoginOut();
    }
  }

  @Override
  public void onBackPressed() {
    // Until initMenu has run, menu is null and a press reaching here does nothing.
    if (menu != null) {
      if (menu.isMenuShowing())
        menu.showContent();
      else
        super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView below, because the framework rejects a feature request once
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // This restored fragment is replaced once initHomePage succeeds, because the load task runs
    // again on every create.
    if (savedInstanceState != null) {
      mContent = getSupportFragmentManager().getFragment(
          savedInstanceState, CONTENT);
    }

    preferences = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    // Runs in parallel with the load task started below; the two finish in no fixed order.
    ApiClient.getApiClient().getNoticesInfo(noticeCallBack);
    dialog = new LoadingDialog(this, R.style.DialogStyle);
    dialog.show();
    setContentView(R.layout.home_page);
    // Copies the saved city code into ChooseCityActivity's static field before the load task
    // starts.
    ChooseCityActivity.cityCode = preferences.getString("city_code", "");
    new HomePageAsynctask(this).execute();
  }

  /**
   * Consumes back in every case except while the menu is open. The cases are checked in order:
   * menu open passes to default handling; no menu yet exits; another row last chosen returns to
   * the home page; on the home row, a double press exits.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The flag is reset before the closed listener fires, and the default handling lets
      // onBackPressed show the content.
      if (!mIsOnHomePage) {
        mIsOnHomePage = true;
        return super.onKeyDown(keyCode, event);
      } else {
        // No menu fragment means the first load has not succeeded, so back ends the process at
        // once.
        if (menuFrag == null) {
          finish();
          HomePageActivity.this.overridePendingTransition(R.anim.in_from_left,
              R.anim.out_to_right);
          System.exit(0);
          return super.onKeyDown(keyCode, event);
        } else {
          if (menuFrag.getMenuLastPosition() != Constants.MENU_HOME_PAGE_ITEM_INDEX) {
            menuFrag.setMenuLastPosition(Constants.MENU_HOME_PAGE_ITEM_INDEX);
            // Recounts only when the count is non-zero; a count of zero stays zero without reading
            // preferences.
            if (mUnreadMessageNum != 0) {
              mUnreadMessageNum = getUnreadMessagesNum();
            }
            Bundle data = new Bundle();
            data.putInt("notificationUnreadMessagesNumber", mUnreadMessageNum);
            appUpdateAvailable = preferences.getBoolean("appUpdateHint", false);
            data.putBoolean("appUpdateHint", appUpdateAvailable);
            mHomePage.setArguments(data);
            mHomePage.setMenu(menu);
            switchContent(mHomePage);
          } else {
            // Example: presses at 10000 and 11500 ms exit. A press at 12500 ms only shows the
            // toast again and restarts the 2000 ms window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
              Toast.makeText(getApplicationContext(), "再按一次返回键关闭程序",
                  Toast.LENGTH_SHORT).show();
              mExitTime = System.currentTimeMillis();
            } else {
              finish();
              HomePageActivity.this.overridePendingTransition(R.anim.in_from_left,
                  R.anim.out_to_right);
              System.exit(0);
            }
          }
        }
      }
      // Returning true keeps the framework from also acting on this back press.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // onResume runs after this, so storing the intent lets it read the new notificationCenter
    // extra.
    setIntent(intent);

  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mContent != null && ChooseCityActivity.isChooseNewCity) {
      // Cleared before the reload so each new city triggers one reload; if another fragment is
      // showing, the flag is cleared and nothing reloads.
      ChooseCityActivity.isChooseNewCity = false;
      if (mContent instanceof HomePageFragment) {
        ((HomePageFragment) mContent).updateCity();
        ((HomePageFragment) mContent).showLoadingDialog();
        // Shows the home page's loading dialog, then runs InitListAsynctask on that fragment.
        new InitListAsynctask((HomePageFragment) mContent).execute();
      }
    }
    // The menu is built after loading; until then initHomePage handles the extra
    if (menuFrag != null && getIntent().getStringExtra("notificationCenter") != null) {
      // Set up as menu row 3 sets up its list; a new one, so the notices are fetched again.
      NotificationCenterFragment noticeFrag = new NotificationCenterFragment();
      Bundle data = new Bundle();
      // Counted from the stored JSON here, not taken from mUnreadMessageNum.
      data.putInt("notificationUnreadMessagesNumber", getUnreadMessagesNum());
      data.putBoolean("appUpdateHint", preferences.getBoolean("appUpdateHint", false));
      noticeFrag.setArguments(data);
      noticeFrag.setMenu(menu);
      noticeFrag.setOnReadAllMessagesBtnClickListener(menuFrag);
      menuFrag.setNotificationCenterFragment(noticeFrag);
      this.switchContent(noticeFrag);
      // Marks the notification row as last chosen, so back while the menu is closed returns to the
      // home page.
      menuFrag.setMenuLastPosition(Constants.MENU_NOTIFICATION_CENTER_ITEM_INDEX);
      getIntent().removeExtra("notificationCenter");
    }
    // The flag is consumed on the first resume that sees it. The history page opens only if the
    // menu already exists and loginStatus is stored true.
    if(preferences.getBoolean("history_contract_login", false)){
      SharedPreferences.Editor prefEditor = preferences.edit();
      prefEditor.putBoolean("history_contract_login", false);
      prefEditor.commit();
      if(menuFrag != null){
        if(preferences.getBoolean("loginStatus", false)){
          ContractsHistoryFragment historyFrag = menuFrag.getContractsHistoryFragment();
          historyFrag.setMenu(menu);
          Bundle data = new Bundle();
          data.putInt("notificationUnreadMessagesNumber", mUnreadMessageNum);
          data.putBoolean("appUpdateHint", appUpdateAvailable);
          historyFrag.setArguments(data);
          menuFrag.switchFragment(historyFrag);
        }
      }
    }
    
    if (menuFrag != null) {
      boolean loginStatus = Util.getLoginStatus(preferences);
      if (loginStatus) {
        menuFrag.setLoginItem();
      }
    }
    // Runs on every resume while a home page fragment is the content, and it refreshes mHomePage
    // rather than mContent itself.
    if (mContent != null && mContent instanceof HomePageFragment) {
      mHomePage.checkoutStatus();
      mHomePage.getContractInfo();
    }
    ImageView showHintImg = (ImageView) findViewById(R.id.message_hint);
    // The dot follows the count as of this resume; a notice callback that arrives later does not
    // update it here.
    if (mUnreadMessageNum == 0) {
      showHintImg.setVisibility(View.INVISIBLE);
    } else {
      showHintImg.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public void setHintPointShowListener(HintPointListener listener) {
    // Registers the listener on the UpdateBusiness singleton, not on this activity.
    UpdateBusiness.getInstance().setHintPointListener(listener);
  }

  public void setMenu(SlidingMenu menu) {
    this.menu = menu;
  }

  public void setMenuFrag(MenuFragment menuFrag) {
    this.menuFrag = menuFrag;
  }

  /**
   * Replaces the content and shows it 200 ms later on the main looper. mContent changes only when
   * the runnable runs, so code reading it right after this call still sees the old fragment.
   */
  public void switchContent(final Fragment fragment) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.home_page, mContent)
            .commit();
        menu.showContent();
      }
    }, 200);
  }
}
