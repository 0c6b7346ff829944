package com.talridex.zerobuyphone.paymentdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.homepage.dialog.SortDialog;
import com.talridex.zerobuyphone.homepage.dialog.SortDialog.OnSortDialogChangeListener;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.PaymentDetailData;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 还款详情
 *
 */
public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener, OnSortDialogChangeListener {
    LoadingDialog dialog;
    /**
     * Full record list from the last successful response, set by PaymentDetailListener.onSuccess.
     * The filter button gets its click listener only there, so the sort dialog and
     * SortDialogChange can only be reached once this is filled.
     */
    PaymentDetailInfo[] info;

    ListView listView;
    ClientResultListener<List<PaymentDetailData>> listener = new PaymentDetailListener(this);

    /**
     * Collects the records whose status text contains the given text. This is substring matching,
     * so "失败" matches any status that includes it. Input order is kept.
     */
    private PaymentDetailInfo[] getStatusData(String status) {
        List<PaymentDetailInfo> statusList = new ArrayList<PaymentDetailInfo>();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getPaymentStatus().contains(status)) {
                statusList.add(info[i]);
            }
        }
        PaymentDetailInfo[] mInfo = null;
        // No match returns null rather than an empty array, and every caller checks for it.
        // PaymentDetailListAdapter reads info.length, so it must not be given null.
        if (statusList.size() == 0) {
            return null;
        } else {
            mInfo = new PaymentDetailInfo[statusList.size()];
            for (int i = 0; i < statusList.size(); i++) {
                mInfo[i] = statusList.get(i);
            }
            return mInfo;
        }
    }

    /**
     * checkedId is the index into the items array built in onClick: 0 all, 1 "处理中", 2 "失败", 3
     * "成功". Any other id leaves the list unchanged. An empty filter result clears the list and
     * shows a toast.
     */
    @Override
    public void SortDialogChange(int checkedId) {
        if (checkedId == 0) {
            PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(this, info);
            listView.setAdapter(adapter);
        } else if (1 == checkedId) {
            // The label of a processing record is "处理中" (PaymentDetailData.getTransStatus).
            PaymentDetailInfo[] mInfo = getStatusData("处理中");
            if (null == mInfo) {
                listView.setAdapter(null);
                Util.toastMessage("无记录！", this);
            } else {
                PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(this, mInfo);
                listView.setAdapter(adapter);
            }
        } else if (2 == checkedId) {
            PaymentDetailInfo[] mInfo = getStatusData("失败");
            if (null == mInfo) {
                listView.setAdapter(null);
                Util.toastMessage("无记录！", this);
            } else {
                PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(this, mInfo);
                listView.setAdapter(adapter);
            }
        } else if (3 == checkedId) {
            PaymentDetailInfo[] mInfo = getStatusData("成功");
            if (null == mInfo) {
                listView.setAdapter(null);
                Util.toastMessage("无记录！", this);
            } else {
                PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(this, mInfo);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                // The order of these labels fixes the checkedId values handled in
                // SortDialogChange. Reordering them means changing both places.
                String[] items = new String[]{"全部 ", "交易处理中 ", "失败", "成功"};
                SortDialog mSortDialog = new SortDialog(PaymentDetailActivity.this, R.style.DialogStyle, items, this);
                mSortDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_detail);
        dialog = new LoadingDialog(this, R.style.DialogStyle);
        // The loading dialog stays up until the request returns; PaymentDetailListener dismisses
        // it.
        dialog.show();
        listView = (ListView) findViewById(R.id.payment_detail_listview);

        // The access token is read for the current user id, and the contract id (the one shown by
        // the contract detail page, else the home page's) is joined to "" to pass it as a String.
        // The reply goes to listener, which writes back into this activity's fields.
        ApiClient.getApiClient(UserInfoData.getInstance().getUserInfoStrValue(
                UserInfoData.getInstance().getCurrentUserId(), "userAccessToken"))
                .getPaymentDetail(""
                        + (getIntent().hasExtra("contractId") ? getIntent().getIntExtra("contractId", -1)
                        : HomePageDataUtils.getInstance().getContractData().getContractId()),
                new DefaultRetrofitCallback<>(listener));
    }
}
