/*
 * Receives the repayment-list reply for PaymentDetailActivity and writes into its fields. Both
 * outcomes dismiss the loading dialog; on success each reply item becomes a record, the activity's
 * info array and list adapter are set, and then both title buttons are wired. The filter button is
 * wired only on success, so filtering can only run once info exists.
 */
package com.talridex.zerobuyphone.paymentdetail;

import android.widget.Button;
import android.widget.ImageView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.PaymentDetailData;
import com.talridex.zerobuyphone.website.ClientResultListener;

import java.util.List;

class PaymentDetailListener implements ClientResultListener<List<PaymentDetailData>> {

    final PaymentDetailActivity activity;

    PaymentDetailListener(PaymentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(List<PaymentDetailData> contractDatas) {
        activity.dialog.dismiss();
        Util.toastMessage("获取还款记录失败", activity);
        // Only the back button: the filter needs the records.
        ((Button) activity.findViewById(R.id.title_left_btn)).setOnClickListener(activity);
    }

    @Override
    public void onSuccess(List<PaymentDetailData> contractDatas) {
        // 关闭对话框
        activity.dialog.dismiss();
        // Replaces any earlier info; an empty reply gives a zero-length array and an empty list,
        // and any later status filter then finds nothing and toasts.
        activity.info = new PaymentDetailInfo[contractDatas.size()];
        for (int i = 0; i < activity.info.length; i++) {
            activity.info[i] = new PaymentDetailInfo(contractDatas.get(i).getTransDatetime(),
                    contractDatas.get(i).getPayAmount(), contractDatas.get(i).getTransStatus());
        }
        PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(activity, activity.info);
        activity.listView.setAdapter(adapter);

        Button goback = (Button) activity.findViewById(R.id.title_left_btn);
        ImageView refresh = (ImageView) activity.findViewById(R.id.title_right_btn);
        goback.setOnClickListener(activity);
        refresh.setOnClickListener(activity);
    }
}
