/*
 * Loads one contract's details off the main thread and then has the hosting ContractDetailActivity
 * build its UI. When no contract is handed in, it fetches the current user's contract with the
 * stored access token, parses it through HomePageDataUtils and gives it back to the activity. It
 * then fetches the contract's process data and the phone thumbnail and bank logo bitmaps, and
 * stores each in the HomePageDataUtils singleton for the UI to read. The context must be a
 * ContractDetailActivity, because both doInBackground and onPostExecute cast it to one.
 */
package com.talridex.zerobuyphone.contractshistory;

import android.content.Context;
import android.os.AsyncTask;

import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.webdatatype.ContractInfoData;
import com.talridex.zerobuyphone.website.ApiClient;

public class ContractDetialAsynctask extends AsyncTask<Void, Void, Void> {
    private Context context;

    private ContractInfoData contractDetailData = null;

    private UserInfoData userInfoData = null;

    public ContractDetialAsynctask(Context context,
            ContractInfoData contractDetailData, UserInfoData userInfoData) {
        this.context = context;
        this.contractDetailData = contractDetailData;
        this.userInfoData = userInfoData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null contract means none was passed in, so it is fetched here. The current user id
        // must be a numeric string, because it is parsed to int for the request.
        if (contractDetailData == null) {
            ApiClient.ClientApiInterface apiClient = ApiClient.getApiClient(userInfoData.getUserInfoStrValue(
                    userInfoData.getCurrentUserId(), "userAccessToken"));
            Object jsonObject = apiClient.getContractInfo(Integer.parseInt(userInfoData
                    .getCurrentUserId()));
            contractDetailData = HomePageDataUtils.getInstance().initContractData(
                    jsonObject.toString().trim());
            ((ContractDetailActivity) context).setContractDetailData(contractDetailData);
        }
        // fetch the process data, with the current user's access token.
        HomePageDataUtils.getInstance().setProcess(
                ApiClient.getApiClient(userInfoData.getUserInfoStrValue(
                        userInfoData.getCurrentUserId(), "userAccessToken")).getContractProcesses(
                        "" + contractDetailData.getContractId()));

        // The phone bitmap is set only when both the model and its thumbnail exist; otherwise the
        // singleton keeps whatever bitmap it held before.
        if (contractDetailData.getModel() != null) {
            if (contractDetailData.getModel().getThumbnail() != null) {
                HomePageDataUtils.getInstance().setContractPhoneBitmap(
                        HomePageDataUtils.getInstance().getBitMap(context,
                                contractDetailData.getModel().getThumbnail()));
            }
        }

        if (contractDetailData.getBankLogoUrl() != null) {
            HomePageDataUtils.getInstance().setBankCardBitmap(
                    HomePageDataUtils.getInstance().getBitMap(context,
                            contractDetailData.getBankLogoUrl()));
        } else {
            // The bank bitmap is cleared explicitly, so a logo stored by an earlier load is not
            // shown for a contract without one.
            HomePageDataUtils.getInstance().setBankCardBitmap(null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // everything is loaded after fetching contract data, now initialize the UI.
        ((ContractDetailActivity) context).initUI();
        super.onPostExecute(param);
    }

}
