/*
 * Loads home page data off the main thread into the HomePageDataUtils singleton, then passes a
 * success flag to HomePageActivity.initHomePage on the main thread. Brands and the first page of
 * phones decide the flag. Ads load afterwards, and an ads failure is only logged.
 */
package com.talridex.zerobuyphone;

import android.content.Context;
import android.os.AsyncTask;

import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.webdatatype.PhoneListDataType;
import com.talridex.zerobuyphone.website.ApiClient;

public class HomePageAsynctask extends AsyncTask<Void, Void, Boolean> {
  private Context context;
  
  public HomePageAsynctask(Context context) {
    this.context = context;
  }

  /**
   * The context must be a HomePageActivity; any other context makes this cast throw.
   */
  @Override
  protected void onPostExecute(Boolean result) {
    ((HomePageActivity) context).initHomePage(result);
  }
  
  @Override
  protected Boolean doInBackground(Void... params) {
    // Only the first block sets this false. A RuntimeException at any of its steps skips the steps
    // after it.
    boolean loaded = true;
    try {
      HomePageDataUtils.getInstance().setBrands(ApiClient.getApiClient().getPhoneBrandsData());
      
      PhoneListDataType result = ApiClient.getApiClient().getPhoneListData(1);
      HomePageDataUtils.getInstance().setModels(result.getModels());
      HomePageDataUtils.getInstance().setPager(result.getPager());
      HomePageDataUtils.getInstance().resolveBitmap(context);
    } catch (RuntimeException e) {
      e.printStackTrace();
      loaded = false;
    }

    try {
      // Runs even when the first block failed; its outcome never changes the returned flag.
      Object result = ApiClient.getApiClient().getPhoneAdsData();
      HomePageDataUtils.getInstance().getAdsList(result.toString());
      HomePageDataUtils.getInstance().resolveAdsBitmap(context);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return loaded;
  }
}
