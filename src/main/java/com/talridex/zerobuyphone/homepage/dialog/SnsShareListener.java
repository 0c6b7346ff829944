/*
 * Receives share results from the social SDK and logs an error with the code whenever a share
 * finishes with any code other than 200. Start events are ignored.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.content.Context;

import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.share.ShareEntity;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.utils.Log;

public class SnsShareListener implements ActionListener {

	private Context context;
	public SnsShareListener(Context context){
		this.context = context;
	}
	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SharePlatform platform, int eCode,
			ShareEntity entity) {
		if (eCode != 200) {
			Log.e("分享失败 : error code : ", "" + eCode);	
		}
		
	}

}
