/*
 * Feeds the contract history ListView one row per ContractInfo in the given array. Each row is
 * filled with the contract number, creation time, status text and phone text. The status text is
 * red for status 31 and uses the prompt colour otherwise. Item ids are simply the row positions.
 */
package com.talridex.zerobuyphone.contractshistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class HistoryContractAdapter extends BaseAdapter {
    private Context context;

    private ContractInfo[] info;

    /**
     * Taken once from the array length in the constructor; the array field is not reassigned
     * anywhere here, so the two stay in step.
     */
    private int count;

    public HistoryContractAdapter(Context context, ContractInfo[] info) {
        this.context = context;
        this.count = info.length;
        this.info = info;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        return info[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to reuse; every text field and the status
        // colour are rewritten on each call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.contract_history_listview_item, null);
        }

        ((TextView) convertView.findViewById(R.id.contract_number_text)).setText(info[position]
                .getContractName());
        ((TextView) convertView.findViewById(R.id.contract_time_text)).setText(info[position]
                .getContractTime());
        // status 31 is shown in red
        if (31 == info[position].getContractStatus()) {
            ((TextView) convertView.findViewById(R.id.contract_status_text))
                    .setTextColor(context.getResources().getColor(R.color.red));
        } else {
            ((TextView) convertView.findViewById(R.id.contract_status_text))
                    .setTextColor(context.getResources().getColor(R.color.prompt_text_color));
        }
        ((TextView) convertView.findViewById(R.id.contract_status_text)).setText(info[position]
                .getContractStatusCN());
        ((TextView) convertView.findViewById(R.id.contract_phone_info_text)).setText(info[position]
                .getPhoneInfo());
        return convertView;
    }

}
