/*
 * Downloads the selected contract's phone thumbnail and bank logo on a background thread and
 * stores each in the shared HomePageDataUtils singleton. Once both downloads finish, it calls the
 * fragment's loadDetailAnimation on the UI thread. The contract is read from that singleton, so it
 * must be set before execute() is called.
 */
package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 
 * 类<code>ContractDetailAsynctask.java</code> 的功能是获取合约机详情中的图片。
 * 
 */
public class ContractDetailAsynctask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private HomePageFragment fragment;

    public ContractDetailAsynctask(HomePageFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each image is fetched only when its URL is present; a skipped one leaves the bitmap
        // stored earlier in place.
        if (null != HomePageDataUtils.getInstance().getContractData().getModel() &&
                null != HomePageDataUtils.getInstance().getContractData().getModel().getThumbnail()) {
            HomePageDataUtils.getInstance().
            setContractPhoneBitmap(HomePageDataUtils.getInstance().
                    getBitMap(context, HomePageDataUtils.getInstance().getContractData().getModel().getThumbnail()));
        }
        if (null != HomePageDataUtils.getInstance().getContractData().getBankLogoUrl()) {
            HomePageDataUtils.getInstance().
            setBankCardBitmap(HomePageDataUtils.getInstance().
                    getBitMap(context, HomePageDataUtils.getInstance().getContractData().getBankLogoUrl()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.loadDetailAnimation();
        super.onPostExecute(result);
    }

}
