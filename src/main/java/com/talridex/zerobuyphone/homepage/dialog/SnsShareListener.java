package com.talridex.zerobuyphone.homepage.dialog;

import android.content.Context;

import com.umeng.socialize.share.h;
import com.umeng.socialize.share.m;
import com.umeng.socialize.c.b.c;
import com.umeng.socialize.i.i;

public class SnsShareListener implements c {

	private Context context;
	public SnsShareListener(Context context){
		this.context = context;
	}
	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(h platform, int eCode,
			m arg2) {
		if (eCode != 200) {
			i.b("分享失败 : error code : ", "" + eCode);	
		}
		
	}

}
