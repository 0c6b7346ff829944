/*
 * Reloads the home-page phone list for the current sort and brand filter off the main thread, then
 * redraws the fragment's grid. doInBackground fetches the list, stores its models and pager in the
 * HomePageDataUtils singleton and resolves the bitmaps. onPostExecute runs on the UI thread, reads
 * the models and bitmaps back from the singleton, passes them to the fragment and closes its
 * progress dialog.
 */
package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.os.AsyncTask;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.PhoneListDataType;
import com.talridex.zerobuyphone.website.ApiClient;

public class SortAsynctask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private HomePageFragment fragment;

    /** Set when a request fails, as HomePageAsynctask catches it; the list on screen then stays. */
    private boolean failed;

    public SortAsynctask(HomePageFragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {

        PhoneListDataType phoneList = null;

        try {
            // A brand id of 0 means no brand filter, so only the sort type is sent.
            if (HomePageDataUtils.getInstance().getBrandId() != 0) {
                phoneList = ApiClient.getApiClient().getPhoneListData(
                        HomePageDataUtils.getInstance().getSortType(),
                        HomePageDataUtils.getInstance().getBrandId());
            } else {
                phoneList = ApiClient.getApiClient().getPhoneListData(
                        HomePageDataUtils.getInstance().getSortType());
            }

            HomePageDataUtils.getInstance().setModels(phoneList.getModels());

            HomePageDataUtils.getInstance().setPager(phoneList.getPager());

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
        // An empty result still goes to the fragment below, so after the toast the grid is redrawn
        // empty.
        if (HomePageDataUtils.getInstance().getModels().size() == 0
                || HomePageDataUtils.getInstance().getBitmaps().size() == 0) {
            Util.toastMessage("没有找到相关的商品", context);
        }

        fragment.initPhoneListView(HomePageDataUtils.getInstance().getModels(),
                HomePageDataUtils.getInstance().getBitmaps());

        // The dialog is closed on both paths, here only after the grid has been rebuilt.
        fragment.dimssDialog();

    }

}
