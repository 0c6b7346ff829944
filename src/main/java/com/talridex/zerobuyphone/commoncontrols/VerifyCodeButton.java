package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.cmsc.zerobuyphone.R;

/**
 * 倒计时按钮
 */
public class VerifyCodeButton extends Button {

	/**
	 * Seconds to count down. The default is 60, and it can be changed by an XML attribute.
	 */
	int countdown = 60;
	boolean isCountingDown = false;
	Handler handler = new Handler();
	CountDownListener listener;
	String btnName;
	/** The running countdown; stop clears it, and a countdown that is no longer this one ends. */
	volatile CountDownTimer timer;

	public VerifyCodeButton(Context context) {
		super(context);
	}

	public VerifyCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setResource(context, attrs);
	}

	public VerifyCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setResource(context, attrs);
	}

	private void setResource(Context context, AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs,
				R.styleable.VerifyCodeButton, 0, 0);

		int num = typedArray.getIndexCount();
		for (int i = 0; i < num; ++i) {
			int index = typedArray.getIndex(i);
			switch (index) {
			case R.styleable.VerifyCodeButton_countdown:
				int countdownId = typedArray.getResourceId(index, 0);
				// Accepts an integer resource or a literal. It falls back to 60.
				countdown = countdownId > 0 ? typedArray.getResources()
						.getInteger(countdownId) : typedArray.getInteger(index, 60);
				break;
			case R.styleable.VerifyCodeButton_buttonName:
				int buttonName = typedArray.getResourceId(index, 0);
				btnName = buttonName > 0 ? typedArray.getResources()
						.getString(buttonName) : typedArray.getString(index);
				setText(btnName);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
	}
	
	public void setCountDownListener(CountDownListener listener) {
		this.listener = listener;
	}

    public void start() {		
        // Only one countdown thread runs at a time. The flag is cleared on the handler's thread
        // when the count finishes.
        if (isCountingDown == false) {
        	isCountingDown = true;
        	timer = new CountDownTimer(this, this);
        	new Thread(timer).start();
		}	
	}
	
	/**
	 * Ends the running countdown (its thread stops at its next tick) and restores the name.
	 */
	public void stop() {
		isCountingDown = false;
		timer = null;
		setText(btnName);
	}
	
	/**
	 * Runs on a background thread. Each second it decrements its own copy of the count and posts
	 * the new label to the handler's thread.
	 */
	class CountDownTimer implements Runnable {
		int countdown;
		Button btn;
		final VerifyCodeButton owner;
		
		public CountDownTimer(VerifyCodeButton owner, Button btn) {
			this.owner = owner;
			this.btn = btn;
			// The count is copied at start, so later changes to owner.countdown do not affect a
			// running countdown.
			countdown = owner.countdown;
		}
		
		@Override
        public void run() {
			// Starting from 60, the labels go from 59 down to 0, about one second apart, while this
			// is still the owner's countdown.
			while (countdown > 0 && owner.timer == this) {
				--countdown;
				owner.handler.post(new Runnable() {
					@Override
					public void run() {
						if (owner.timer == CountDownTimer.this) {
							btn.setText(countdown + " \u79d2");
						}
					}
				});
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (countdown == 0) {
				// On the handler's thread this restores btnName, notifies the listener, and only
				// then clears isCountingDown, unless the countdown was stopped in the meantime.
				owner.handler.post(new Runnable() {
					@Override
					public void run() {
						if (owner.timer != CountDownTimer.this) {
							return;
						}
						btn.setText(owner.btnName);
						if (owner.listener != null) {
							owner.listener.countingDownFinished();
						}
						owner.isCountingDown = false;
					}
				});
			}
        }
	}
	
	/**
	 * Called on the handler's thread once the countdown reaches zero.
	 */
	public interface CountDownListener {
		public void countingDownFinished();
	}


}
