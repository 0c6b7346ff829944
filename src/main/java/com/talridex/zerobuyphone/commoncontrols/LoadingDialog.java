/*
 * A progress dialog with a 60-second timeout. show starts a Timer whose task sends a message to a
 * Handler; if that message arrives while the dialog is still showing, the dialog is dismissed, a
 * timeout toast appears and an optional listener is told. dismiss cancels the timer, so a dialog
 * closed in time never times out. The content view is inflated in the constructor, so
 * setDialogText works before the first show, while the progress wheel is looked up in onCreate,
 * which runs during the first show.
 */
package com.talridex.zerobuyphone.commoncontrols;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载框，带有1分钟超时处理。超时后弹出提示并将loading框消失
 */
public class LoadingDialog extends Dialog {
	private ProgressWheel progressBar;
	private LinearLayout dialogLayout;
    private Timer mTimer;
    Context context;
    private TimerTask mTimerTask;

    OnTimeOutListener listener;

    // 超时处理。
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// A message that arrives after the dialog has closed does nothing.
        	if (isShowing()) {
        		dismiss();
	            Util.toastMessage("网络请求超时，请重试！", context);
	            if (null != listener) {
	            	listener.onTimeOut();
	            }
	            super.handleMessage(msg);
        	}
        }
    };
    
	public LoadingDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		dialogLayout = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.progress_bar_dialog,
                null);
	}
	
	public void CloseTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask = null;
        }
    }
	
	public void StartTimer() {
		// Does nothing while a timer exists; show calls CloseTimer first, so each show gets a
		// fresh 60-second window.
		if (null == mTimer) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 1000 * 60);// 1分钟后关闭对话框
        }
	}
	
	@Override
	public void dismiss() {
		if (isShowing()) {
			CloseTimer();
			super.dismiss();
		}
		// progressBar is set in onCreate, so a dialog never shown has none to stop.
		if (null != progressBar && progressBar.isSpinning) {
			progressBar.stopSpinning();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    progressBar = (ProgressWheel) dialogLayout.findViewById(R.id.progress_bar);
	    progressBar.spin();
	    setContentView(dialogLayout);
	    
	    Window window = getWindow();
	    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // onCreate runs on the first show and sets CENTER, so a setGravity call made before the
	    // first show is overwritten.
	    window.setGravity(Gravity.CENTER);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        // dismiss runs first, and super.onKeyDown still receives the key afterwards.
	        dismiss();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	//  设置dialog文字
	public void setDialogText(String text) {
	    TextView view = (TextView) dialogLayout.findViewById(R.id.loading_txt);
	    view.setText(text);
	}

	/**  
     * 设置在屏幕中的位置
     */  
	public void setGravity(int params) {
		Window window = getWindow();
	    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    window.setGravity(params);  
	}
	
	public void setTimeOutListener(OnTimeOutListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void show() {
		if (!isShowing()) {
			CloseTimer();
			StartTimer();
			super.show();
		}
		// progressBar is set by this point, because super.show creates the dialog and runs
		// onCreate on its first call.
		if (!progressBar.isSpinning) {
			progressBar.spin();
		}
	}
	
	public interface OnTimeOutListener {
		public void onTimeOut();
	}
}
