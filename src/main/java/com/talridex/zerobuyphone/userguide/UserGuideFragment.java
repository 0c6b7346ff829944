/*
 * A sliding-menu page that shows the user guide in a WebView. onCreateView inflates the shared
 * home_page frame and registers this fragment with the host activity's menu fragment as a
 * HintPointListener. It then sets up the title bar, whose left button opens the menu, and loads
 * the guide URL from ResourceUrlsInstance. setMenu must be called before that button is tapped,
 * because the click handler dereferences mMenu.
 */
package com.talridex.zerobuyphone.userguide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.BaseFragment;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.utils.WebViewUtil;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

public class UserGuideFragment extends BaseFragment implements HintPointListener {

    private WebView webview;
    /**
     * Assigned only through setMenu, and stays null until then.
     */
    SlidingMenu mMenu;
    private ImageView hintPoint;

    /**
     * Full-screen touch mode lets a swipe anywhere above the content open the menu while this page
     * is shown.
     */
    public void setMenu(SlidingMenu menu) {
        this.mMenu = menu;
        this.mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity is cast to HomePageActivity right after this, so the fragment only
        // works inside that activity.
        FrameLayout homepage = (FrameLayout) inflater.inflate(R.layout.home_page, null);
        ((HomePageActivity) getActivity()).getMenuFrag().setHintPointListener(
                UserGuideFragment.this);
        // Kept so that hide() can clear the unread-message dot when the menu fragment calls back.
        hintPoint = Util.setTitleMessagesHint(getArguments(), homepage);
        initTitleBar(homepage);
        setUserGuidePageView(inflater, homepage);
        return homepage;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(FrameLayout homepage) {
        TextView title = (TextView) homepage.findViewById(R.id.title_name);
        title.setText(getString(R.string.user_guide_title));
        ImageView logo = (ImageView) homepage.findViewById(R.id.title_logo);
        logo.setVisibility(View.INVISIBLE);
        View leftMenu = homepage.findViewById(R.id.title_bar_left_menu);
        leftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping while the menu is already open does nothing.
                if (!mMenu.isMenuShowing()) {
                    mMenu.showMenu();
                }
            }
        });
    }

    /**
     * 加载引导页WebView
     */
    private void setUserGuidePageView(LayoutInflater inflater, FrameLayout homepage) {
        FrameLayout content = (FrameLayout) homepage.findViewById(R.id.home_content_view);
        LinearLayout page = (LinearLayout) inflater.inflate(R.layout.user_guide_page, null);
        webview = (WebView) page.findViewById(R.id.webview);
        // An empty or null URL means there is no guide to show, so the user only gets a toast.
        String userGuideUrl = ResourceUrlsInstance.getInstance().getUserGuideUrl();
        if (TextUtils.isEmpty(userGuideUrl)) {
            Util.toastMessage(getString(R.string.no_user_guide_tip), getActivity());
        } else {
            // The configured WebView returned by the helper replaces the field before loading.
            webview = WebViewUtil.initWebView(webview, userGuideUrl, getActivity());
            webview.loadUrl(userGuideUrl);
            // The page is attached only on success, so with no URL the content area stays empty.
            content.addView(page);
        }
    }

    /**
     * Called through HintPointListener to hide the unread-hint dot obtained in onCreateView.
     */
    @Override
    public void hide() {
        hintPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * Required by HintPointListener; this page does nothing when asked to show.
     */
    @Override
    public void show() {
    }
}
