/*
 * Loads the first page of phones for the home page off the UI thread and hands the result to
 * HomePageFragment. doInBackground fills the shared HomePageDataUtils singleton with brands,
 * models, pager and bitmaps. onPostExecute then reads that singleton back on the UI thread and
 * either toasts a connection error or rebuilds the list; both paths dismiss the fragment's dialog.
 */
package com.talridex.zerobuyphone;

import android.content.Context;
import android.os.AsyncTask;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.homepage.HomePageFragment;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.PhoneListDataType;
import com.talridex.zerobuyphone.website.ApiClient;

public class InitListAsynctask extends AsyncTask<Void, Void, Void>{
	private Context context;
	private HomePageFragment fragment; 
	/** Set when a request fails, as HomePageAsynctask catches it; the list on screen then stays. */
	private boolean failed;
	public InitListAsynctask(HomePageFragment fragment){
		super();
		// The activity is captured now, so the task must be built while the fragment is attached,
		// because onPostExecute uses this context for strings and toasts.
		this.context = fragment.getActivity();
		this.fragment = fragment;
	}
	
	@Override
	protected Void doInBackground(Void... param) {
		try {
			// Brands are stored before the list is fetched, so if the list request throws, the new
			// brands stay while models, pager and bitmaps keep their earlier values.
			HomePageDataUtils.getInstance().setBrands(ApiClient.getApiClient().getPhoneBrandsData());
			PhoneListDataType phoneListDataType = ApiClient.getApiClient().getPhoneListData(1);
			HomePageDataUtils.getInstance().setModels(phoneListDataType.getModels());
			HomePageDataUtils.getInstance().setPager(phoneListDataType.getPager());
			HomePageDataUtils.getInstance().resolveBitmap(context);
		} catch (RuntimeException e) {
			failed = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (failed) {
			Util.toastMessage(context.getString(R.string.str_connect_failed), context);
			fragment.dimssDialog();
			return;
		}
		// An empty result still reaches initPhoneListView below, so 0 models gives the toast
		// followed by an empty list on screen.
		if(HomePageDataUtils.getInstance().getModels().size() == 0 || HomePageDataUtils.getInstance().getBitmaps().size() == 0){
			Util.toastMessage("没有找到相关的商品", context);
		}
		fragment.initPhoneListView(HomePageDataUtils.getInstance().getModels(),HomePageDataUtils.getInstance().getBitmaps());
		fragment.dimssDialog();
	}
	
}
