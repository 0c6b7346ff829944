/*
 * Offers old-user and new-user entry points in a title-less dialog placed a quarter of the screen
 * height down. Tapping the old-user image opens OldUserLoginActivity for a result and passes the
 * choosedPhone flag. Tapping the new-user image opens BusinessProcessNotesPage with userType set
 * to newUserType. Both open with a slide-in-from-right animation and then close the dialog.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.businesspages.BusinessProcessNotesPage;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;

/** 选择老用户登陆还是新用户登陆的弹窗*/
public class LoginDialog extends Dialog implements OnClickListener {

	private Context context;
	/**
	 * Passed unchanged to OldUserLoginActivity as the choosedPhone extra; the new-user path does
	 * not send it.
	 */
	private boolean choosedPhone;
	
	public LoginDialog(Context context, int theme, boolean choosedPhone) {
		super(context, theme);
		this.context = context;
		this.choosedPhone = choosedPhone;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_cloes_btn:
			dismiss();
			break;
		case R.id.old_user_login_image:
			// Started for a result with request code 102, so the reply arrives in the host
			// Activity's onActivityResult. The casts here require the context to be an Activity.
			intent = new Intent(context, OldUserLoginActivity.class);
			intent.putExtra("choosedPhone", choosedPhone);
			((Activity) context).startActivityForResult(intent, 102);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			dismiss();
			break;
		case R.id.new_user_login_image:
			// Started without expecting a result; the target page tells this path apart through
			// the userType extra.
			intent = new Intent();
			intent.setClass(context, BusinessProcessNotesPage.class);
			intent.putExtra("userType", "newUserType");
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog_page);
		Window window=getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		window.setGravity(Gravity.TOP);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// With TOP gravity, y is the offset from the top edge. A 1920-pixel-high screen puts the
		// dialog 480 pixels down, and a 1080-pixel width gives a 1040-pixel dialog.
		params.y = height/4;
		params.width = width-40;
		window.setAttributes(params);
		Button btn=(Button)findViewById(R.id.title_cloes_btn);
		btn.setOnClickListener(this);
		ImageView oldUserloginImage = (ImageView) findViewById(R.id.old_user_login_image);
		oldUserloginImage.setOnClickListener(this);
		ImageView newUserloginImage = (ImageView) findViewById(R.id.new_user_login_image);
		newUserloginImage.setOnClickListener(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed, so only the close button or one of the two images ends
		// the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
