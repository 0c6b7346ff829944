/*
 * Wraps the Umeng update agent in one process-wide instance that checks for a new app version,
 * records in shared preferences whether one exists, and installs or downloads it on request. init
 * must run before udate or forceUpdate, because both read the activity, the preferences and the
 * dialog it creates. udate runs a quiet check whose callback lights the hint point and retries
 * timeouts, while forceUpdate runs a user-started check that answers with the SDK dialog, a toast
 * or a Wi-Fi confirm dialog. Both callbacks keep the last UpdateResponse, which startInstall then
 * uses, and both register the dialog listener that leads to handleUpdateApp.
 */
package com.talridex.zerobuyphone.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.utils.Util;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateBusiness {
    /** 已下载的APK文件 */
    private File mDownloadedApk;
    HomePageActivity mHomePageActivity;
    private SharedPreferences mPreferences;
    /**
     * 是否被忽略版本更新
     */
    boolean mIsIgnoreVersion;
    /**
     * Counts timeout retries of udate; only init sets it back to zero, so once three retries have
     * been used, later timeouts are not retried until init runs again.
     */
    int mReconnectTime;
    AlertDialog mForceUpdateAlert;
    HintPointListener mHintPointListener;
    /**
     * True only when the latest quiet check returned status 0 for a version that is not ignored;
     * it is written to preferences under "appUpdateHint".
     */
    boolean mAppUpdateAvailable;
    UpdateResponse mUpdateResponse;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and the JVM runs its initializer once.
     */
    private static class LazyHolder {
        static final UpdateBusiness INSTANCE = new UpdateBusiness();

        private LazyHolder() {
        }
    }

    public static UpdateBusiness getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Shared by the Wi-Fi confirm dialog of forceUpdate: cancel closes the dialog, and confirm
     * installs or downloads the response that callback stored.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    mForceUpdateAlert.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    startInstall();
                    break;
            }

        }
    };

    /**
     * 友盟检查更新
     */
    public void udate() {
        // Resets the agent to its defaults before applying key and channel; auto popup is turned
        // off so that the callback alone decides what is shown.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setAppkey(mHomePageActivity.getString(R.string.umeng_app_key));
        UmengUpdateAgent.setChannel(mHomePageActivity.getString(R.string.umeng_channel_id));
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.c(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // When updateInfo is null, mIsIgnoreVersion keeps the value from the previous
                // check.
                if (updateInfo != null) {
                    mIsIgnoreVersion = UmengUpdateAgent.isIgnore(mHomePageActivity,
                            updateInfo);
                }

                mUpdateResponse = updateInfo;
                // Cleared before the switch so that any status other than 0 is stored as false.
                mAppUpdateAvailable = false;

                // For an ignored version nothing is stored, so preferences keep the previous flag.
                if (!mIsIgnoreVersion) {
                    switch (updateStatus) {
                        // 有更新
                        case 0:
                            if (mHintPointListener != null) {
                                mHintPointListener.show();
                            }
                            mAppUpdateAvailable = true;
                            break;
                        // 超时
                        case 3:
                            // Retries only while the network is up, waiting 1000 ms more each
                            // time: 2000 ms, then 3000, then 4000; a fourth timeout raises the
                            // count to 4 and stops. The sleep blocks whichever thread delivers the
                            // callback, and udate registers a new listener before checking again.
                            if (Util.isNetworkConnected(mHomePageActivity)) {
                                mReconnectTime++;
                                if (mReconnectTime <= 3) {
                                    try {
                                        Thread.sleep(1000 + mReconnectTime * 1000);
                                        udate();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                    // Reached after any retry call returns, so a timeout stores false.
                    storeAppUpdateStatus();
                }
            }
        });

        UmengUpdateAgent.update(mHomePageActivity);
        setDialogListener();
    }

    /**
     * commit writes the flag synchronously, before this method returns.
     */
    final void storeAppUpdateStatus() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("appUpdateHint", mAppUpdateAvailable);
        editor.commit();
    }

    /**
     * 强制友盟检查更新
     */
    public void forceUpdate() {
        // Lets the check run over mobile data; the SDK then answers with status 2, which opens the
        // confirm dialog.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                // Kept for startInstall, which the status 2 dialog leads to.
                mUpdateResponse = updateInfo;
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mHomePageActivity, updateInfo);
                        break;
                    case 1: // has no update
                        Util.toastMessageLongTime("当前版本为最新版本，无需更新！", mHomePageActivity);
                        break;
                    case 2: // none wifi
                        mForceUpdateAlert.setMessage("当前不在wifi环境下，是否继续更新？");
                        mForceUpdateAlert.setButton("确定", listener);
                        mForceUpdateAlert.setButton2("取消", listener);
                        mForceUpdateAlert.show();
                        break;
                    case 3: // time out
                        Util.toastMessageLongTime("连接服务器超时", mHomePageActivity);
                        break;
                }

            }
        });
        UmengUpdateAgent.forceUpdate(mHomePageActivity);
        setDialogListener();
    }

    public void init(HomePageActivity homePageActivity) {
        mHomePageActivity = homePageActivity;
        mPreferences = mHomePageActivity.getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        mIsIgnoreVersion = false;
        mReconnectTime = 0;
        mForceUpdateAlert = new AlertDialog.Builder(mHomePageActivity).create();
    }

    public void setHintPointListener(HintPointListener hintPointListener) {
        this.mHintPointListener = hintPointListener;
    }

    /**
     * mUpdateResponse is set by the callbacks of udate and forceUpdate, so this installs the
     * version the last check answered.
     */
    public void startInstall() {
        mDownloadedApk = UmengUpdateAgent.downloadedFile(mHomePageActivity,
                mUpdateResponse);
        // Without a downloaded file for that response, the download is started instead of the
        // install.
        if (mDownloadedApk != null) {
            UmengUpdateAgent.startInstall(mHomePageActivity, mDownloadedApk);
        } else {
            UmengUpdateAgent.startDownload(mHomePageActivity,
                    mUpdateResponse);
        }
    }

    /**
     * Only status 7, the update button, is handled; every other button status is ignored.
     */
    private void setDialogListener() {
        UmengUpdateAgent
                .setDialogListener(new UmengDialogButtonListener() {
                    @Override
                    public void onClick(int status) {
                        switch (status) {
                            // 更新
                            case 7:
                                handleUpdateApp();
                                break;
                        }
                    }

                });
    }

    /**
     * Clears the update text in the menu and hides the hint point only when the unread message
     * count is zero, then stores the current availability flag, which this method leaves
     * unchanged.
     */
    final void handleUpdateApp() {
        mHomePageActivity.getMenuFrag().setUpdateItemMessage("");
        if (mHintPointListener != null && mHomePageActivity.getUnreadMessagesNum() == 0) {
            mHintPointListener.hide();
        }
        storeAppUpdateStatus();
    }
}
