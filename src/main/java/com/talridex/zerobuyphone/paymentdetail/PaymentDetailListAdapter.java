/*
 * Adapts an array of repayment records to a ListView with one row per record, and fills three text
 * views with amount, time and status. The activity and its listener build a new adapter for each
 * full or filtered array rather than changing this one.
 */
package com.talridex.zerobuyphone.paymentdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class PaymentDetailListAdapter extends BaseAdapter{

	private Context context; 
    private PaymentDetailInfo[] info;
    private int count;
        
    public PaymentDetailListAdapter(Context context,PaymentDetailInfo[] info) {
        this.context = context;
        // The count is fixed here, so info must be non-null; for an empty filter result the
        // activity passes null to setAdapter instead of building an adapter.
        this.count = info.length;
		this.info = info;
        
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return info[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled row is reused as is; all three text views are set again below, so no text
        // from an earlier record stays.
        if (convertView ==null){
           convertView = LayoutInflater.from(context).inflate(R.layout.payment_detail_listview_item, null);
        }
        TextView paymentAmount = (TextView)convertView.findViewById(R.id.payment_amount_text);
        paymentAmount.setText(info[position].getPaymentAmount());
        TextView paymentTime = (TextView)convertView.findViewById(R.id.payment_time_text);
        paymentTime.setText(info[position].getPaymentTime());
        TextView paymentStatus = (TextView)convertView.findViewById(R.id.payment_status_text);
        paymentStatus.setText(info[position].getPaymentStatus());
        return convertView;
    }

}
