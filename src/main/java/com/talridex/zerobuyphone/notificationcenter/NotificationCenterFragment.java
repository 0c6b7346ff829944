/*
 * Runs the notification center screen inside the home page frame: it sets up the title bar, the
 * read-all button and the unread badge, shows a loading dialog and requests the notice list
 * asynchronously. On success the notices become list rows, and their read state is merged with a
 * JSON array stored in shared preferences under notificationMessageReadStatus. Tapping an unread
 * row, or the read-all button, marks items read in the adapter and in that stored array. When
 * nothing unread remains, the read-all listener is told and the badge hides unless an app-update
 * hint is stored. setMenu and setOnReadAllMessagesBtnClickListener must be called before the click
 * handlers that use them run.
 */
package com.talridex.zerobuyphone.notificationcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.BaseFragment;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.NoticeData;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationCenterFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HintPointListener {
    private FrameLayout homePageFrame;
    private ListView mNotificationListView;
    SlidingMenu mMenu;
    MessageAdapter mMessageAdapter;
    /**
     * Starts from the fragment arguments, goes up once for each notice missing from the stored
     * array and down once for each unread row tapped; the read-all button acts only while it is
     * above zero.
     */
    int mUnreadMessageNum;
    ImageView mHintPoint;
    /**
     * Assigned only in initMessages, so it is set once the notice list has arrived.
     */
    SharedPreferences mPreferences;
    OnReadAllMessagesBtnClickListener mOnReadAllMessagesBtnClickListener;
    /**
     * Kept from onCreateView because setMessagesView inflates the list later, when the reply comes
     * in.
     */
    private LayoutInflater inflater;
    /**
     * Notice bodies indexed like the adapter rows; onItemClick reads the tapped position from
     * here.
     */
    private String[] notificationContents;
    LoadingDialog dialog;

    private Callback<List<NoticeData>> noticeCallBack = new Callback<List<NoticeData>>() {

        @Override
        public void failure(RetrofitError retrofitError) {
            // The loading dialog is dismissed on both paths, since onCreateView shows it before
            // the request. A reply that comes after the user left the screen stops there.
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            // A response body goes to WebErrorHandler to show the server's message; with no body,
            // a generic connection-failed toast is shown instead.
            if (retrofitError.getBody() != null) {
                WebErrorHandler.handleErrorMessage(
                        retrofitError.getBody().toString(), getActivity());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed),
                        getActivity());
            }

        }

        @Override
        public void success(List<NoticeData> noticeObjectsList, Response response) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            setMessagesView(noticeObjectsList);
        }
    };

    /**
     * Builds one row per notice, every marker starting visible, and stores each body in
     * notificationContents. A stored entry with noticeReaded true hides its row's marker. A notice
     * with no stored entry is appended as unread, counted, and makes the badge visible. Example:
     * stored [{1,true},{2,false}] with notices 1,2,3 gives markers hidden, shown, shown, and
     * appends {3,false} while the count rises by one. With no stored string, nothing is merged or
     * saved.
     */
    private ArrayList<MessageItem> initMessages(
            final List<NoticeData> noticeObjectsList) {
        ArrayList<MessageItem> messages = new ArrayList<MessageItem>(
                noticeObjectsList.size());
        mPreferences = getActivity().getSharedPreferences(
                "zerobuyphone.pref", Context.MODE_PRIVATE);
        notificationContents = new String[noticeObjectsList.size()];
        for (int i = 0; i < noticeObjectsList.size(); i++) {
            messages.add(new MessageItem(View.VISIBLE, noticeObjectsList.get(i)
                    .getNoticeId(), noticeObjectsList.get(i).getTitle(),
                    noticeObjectsList.get(i).getPubDatetime()));
            notificationContents[i] = noticeObjectsList.get(i).getContent();
        }
        String noticeReadStatus = mPreferences.getString(
                "notificationMessageReadStatus", null);
        if (noticeReadStatus != null) {
            JSONArray noticeReadstatusArray;
            try {
                noticeReadstatusArray = new JSONArray(noticeReadStatus);
                // 遍历列表查询是否有新的公告通知
                for (int i = 0; i < noticeObjectsList.size(); i++) {
                    boolean isNew = true;
                    for (int j = 0; j < noticeReadstatusArray.length(); j++) {
                        if (noticeObjectsList.get(i).getNoticeId() == noticeReadstatusArray
                                .getJSONObject(j).getInt("noticeId")) {
                            isNew = false;
                            if (noticeReadstatusArray.getJSONObject(j)
                                    .getBoolean("noticeReaded")) {
                                messages.get(i).visible = View.INVISIBLE;
                            }
                        }
                    }
                    if (isNew) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("noticeId", noticeObjectsList.get(i)
                                .getNoticeId());
                        jsonObj.put("noticeReaded", false);
                        noticeReadstatusArray.put(jsonObj);
                        // Published since the count was taken: counted as unread too.
                        mUnreadMessageNum++;
                        mHintPoint.setVisibility(View.VISIBLE);
                    }
                }
                // 将最新的公告通知状态存入本地
                for (int i = 0; i < noticeReadstatusArray.length(); i++) {
                    boolean noticeReaded = noticeReadstatusArray
                            .getJSONObject(i).getBoolean("noticeReaded");
                }
                // Saving the merged array gives onItemClick and the read-all button an entry for
                // every shown notice, since both only update entries that already exist.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("notificationMessageReadStatus",
                        noticeReadstatusArray.toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Reuses the home page title bar: it shows the notification title, hides the logo and makes
     * the left button open the sliding menu, which needs setMenu to have been called first.
     */
    private void initTitleBar() {
        TextView title = (TextView) homePageFrame
                .findViewById(R.id.title_name);
        title.setText(getString(R.string.notification_center_title));
        ImageView logo = (ImageView) homePageFrame
                .findViewById(R.id.title_logo);
        logo.setVisibility(View.INVISIBLE);
        View backBtn = homePageFrame.findViewById(R.id.title_bar_left_menu);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMenu.isMenuShowing()) {
                    mMenu.showMenu();
                }
            }
        });
    }

    /**
     * 已读所有消息后若没有应用更新通知提示角标消失
     */
    private void invisibleHintPoint() {
        mOnReadAllMessagesBtnClickListener.onReadAllMessagesBtnClick();
        // The app-update flag comes from preferences here, not from the fragment arguments read in
        // onCreateView.
        boolean appUpdateHint = mPreferences.getBoolean("appUpdateHint", false);
        if (!appUpdateHint) {
            mHintPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from the success callback: it inflates a fresh ListView into the home content frame,
     * fills a new adapter from initMessages and makes this fragment the row click handler.
     */
    final void setMessagesView(List<NoticeData> noticeObjectsList) {
        FrameLayout view = (FrameLayout) homePageFrame
                .findViewById(R.id.home_content_view);
        mNotificationListView = (ListView) inflater.inflate(
                R.layout.notification_center, null);
        mMessageAdapter = new MessageAdapter(getActivity());
        ArrayList<MessageItem> messages = initMessages(noticeObjectsList);
        for (int i = 0; i < messages.size(); i++) {
            mMessageAdapter.add(messages.get(i));
        }
        mNotificationListView.setAdapter(mMessageAdapter);
        mNotificationListView.setOnItemClickListener(this);
        view.addView(mNotificationListView);
    }

    private void setReadAllBtn() {
        Button btnReadAll = (Button) homePageFrame
                .findViewById(R.id.read_all);
        btnReadAll.setText(getString(R.string.read_all_str));
        btnReadAll.setVisibility(View.VISIBLE);
        btnReadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the unread counter is above zero and the list is shown.
                if (mUnreadMessageNum > 0 && null != mMessageAdapter) {
                    // Hides every row's marker, then sets the same adapter again so the list
                    // redraws its rows.
                    for (int i = 0; i < mMessageAdapter.getCount(); i++) {
                        mMessageAdapter.getItem(i).visible = View.INVISIBLE;
                    }
                    mNotificationListView.setAdapter(mMessageAdapter);
                    // 全部已读，存储公告通知状态
                    String noticeReadStatus = mPreferences.getString(
                            "notificationMessageReadStatus", null);
                    if (noticeReadStatus != null) {
                        JSONArray noticeReadstatusArray;
                        try {
                            noticeReadstatusArray = new JSONArray(
                                    noticeReadStatus);
                            // Every stored entry is flagged read, including ids not in the current
                            // list, because the whole array is rewritten.
                            for (int i = 0; i < noticeReadstatusArray.length(); i++) {
                                noticeReadstatusArray.getJSONObject(i).put(
                                        "noticeReaded", true);
                            }
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putString("notificationMessageReadStatus",
                                    noticeReadstatusArray.toString());
                            editor.commit();
                        } catch (JSONException e) {
                            Log.e(NotificationCenterFragment.class
                                    .getSimpleName(), "全部已读，存储公告通知状态失败");
                            e.printStackTrace();
                        }
                    }
                    // Same ending as invisibleHintPoint: notify the listener, then hide the badge
                    // unless an app-update hint is stored.
                    mOnReadAllMessagesBtnClickListener
                            .onReadAllMessagesBtnClick();
                    boolean appUpdateHint = mPreferences.getBoolean(
                            "appUpdateHint", false);
                    if (!appUpdateHint) {
                        mHintPoint.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void hide() {
        mHintPoint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homePageFrame = (FrameLayout) inflater.inflate(R.layout.home_page,
                null);
        HomePageActivity homeActivity = (HomePageActivity) getActivity();
        // Set hint point listener
        homeActivity.getMenuFrag().setHintPointListener(this);
        boolean appUpdateHint = false;
        if (getArguments() != null) {
            mUnreadMessageNum = getArguments().getInt(
                    "notificationUnreadMessagesNumber");
            appUpdateHint = getArguments().getBoolean("appUpdateHint");
        }
        // 根据未读消息个数显示提示条目
        mHintPoint = (ImageView) homePageFrame.findViewById(R.id.message_hint);
        // The badge shows if anything is unread, or if the count is zero and an app-update hint is
        // pending. For example, count 0 with no hint hides it, while count 3 shows it.
        if (mUnreadMessageNum == 0) {
            mHintPoint.setVisibility(View.INVISIBLE);
            // 是否有应用更新通知
            if (appUpdateHint) {
                mHintPoint.setVisibility(View.VISIBLE);
            }
        } else {
            mHintPoint.setVisibility(View.VISIBLE);
        }
        initTitleBar(); // 初始化标题栏
        setReadAllBtn(); // 设置“全部已读”按钮
        // Must be stored before the request starts, because setMessagesView uses it when the reply
        // arrives.
        this.inflater = inflater;
        dialog = new LoadingDialog(getActivity(), R.style.DialogStyle);
        dialog.show();
        // Until noticeCallBack runs, the returned frame shows only the title bar and the dialog.
        ApiClient.getApiClient().getNoticesInfo(noticeCallBack);
        return homePageFrame;
    }

    @Override
    public void onItemClick(AdapterView<?> messageListAdapter, View messagePage,
            int position, long id) {
        // Only an unread row changes state: its marker hides, its stored entry becomes read and
        // the counter drops. Any tapped row then opens its detail page.
        if (((MessageItem) messageListAdapter.getItemAtPosition(position)).visible == View.VISIBLE) {
            ((MessageItem) messageListAdapter.getItemAtPosition(position)).visible = View.INVISIBLE;
            // Rebinds the tapped row view in place instead of refreshing the whole list.
            mMessageAdapter.getView(position, messagePage, messageListAdapter);
            // 存储公告通知已读状态
            String noticeReadStatus = mPreferences.getString(
                    "notificationMessageReadStatus", null);
            if (noticeReadStatus != null) {
                JSONArray noticeReadstatusArray;
                try {
                    noticeReadstatusArray = new JSONArray(noticeReadStatus);
                    for (int i = 0; i < noticeReadstatusArray.length(); i++) {
                        if (noticeReadstatusArray.getJSONObject(i).getInt(
                                "noticeId") == (((MessageItem) messageListAdapter
                                .getItemAtPosition(position)).noticeId)) {
                            noticeReadstatusArray.getJSONObject(i).put(
                                    "noticeReaded", true);
                        }
                    }
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("notificationMessageReadStatus",
                            noticeReadstatusArray.toString());
                    editor.commit();
                } catch (JSONException e) {
                    Log.e(NotificationCenterFragment.class.getSimpleName(),
                            "存储公告通知状态失败");
                    e.printStackTrace();
                }
            }
            mUnreadMessageNum--;
            // 点击单条已读消息后，若无未读消息且无应用更新通知提示角标消失
            if (mUnreadMessageNum == 0) {
                invisibleHintPoint();
            }
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), NotificationDetailPage.class);
        // Positions line up because setMessagesView adds rows in notice order.
        intent.putExtra("notificationContent", notificationContents[position]);
        intent.putExtra("notificationTitle",
                mMessageAdapter.getItem(position).title);
        intent.putExtra("notificationTime",
                mMessageAdapter.getItem(position).time);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    public void setMenu(SlidingMenu menu) {
        mMenu = menu;
        // Full-screen touch mode lets a swipe anywhere over the content open the menu.
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    public void setOnReadAllMessagesBtnClickListener(
            OnReadAllMessagesBtnClickListener onReadAllMessagesBtnClickListener) {
        mOnReadAllMessagesBtnClickListener = onReadAllMessagesBtnClickListener;
    }

}
