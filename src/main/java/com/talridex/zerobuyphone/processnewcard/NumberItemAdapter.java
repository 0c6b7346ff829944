/*
 * Array adapter that renders NumberItem objects into grid cells, each showing the number, the
 * minimum monthly spend and the minimum period, with its hint labels. An empty string for either
 * condition hides that value and its label. The cell's background and number colour switch between
 * a default and a selected style, driven by the item's selected flag.
 */
package com.talridex.zerobuyphone.processnewcard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.ColorConstants;

/**
 * 首选号码界面号码item适配器
 *
 */
public class NumberItemAdapter extends ArrayAdapter<NumberItem> {

    private Context context;

    public NumberItemAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout; items are added later
        // through the ArrayAdapter methods.
        super(context, 0);
        this.context = context;
    }

    private void setNewCardNumItemDefaultColor(View view) {
        view.setBackgroundResource(R.drawable.choose_btn_style);
        TextView numTv = (TextView)view.findViewById(R.id.select_number);
        numTv.setTextColor(Color.parseColor(context.getString(R.color.prompt_text_color)));
    }

    private void setNewCardNumItemSelectedColor(View view) {
        view.setBackgroundResource(R.drawable.choose_btn_selected_style);
        TextView numTv = (TextView)view.findViewById(R.id.select_number);
        numTv.setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
    }
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, which is why every branch below sets visibility and colours
        // again rather than relying on the inflated defaults.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_new_card_gridview_item, null);
        }
        TextView tv = (TextView)convertView.findViewById(R.id.select_number);
        tv.setText(getItem(position).number);

        String minMonthlyAmountStr = getItem(position).minMonthlyAmount;
        TextView tvlowestConsumePerMonth = (TextView)convertView.findViewById(R.id.month_cost);
        // INVISIBLE rather than GONE, so the hidden value and its label still take their space in
        // the cell.
        if (minMonthlyAmountStr.equals("")) {
            tvlowestConsumePerMonth.setVisibility(View.INVISIBLE);
            ((TextView)convertView.findViewById(R.id.month_cost_hint)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView)convertView.findViewById(R.id.month_cost_hint)).setVisibility(View.VISIBLE);
            tvlowestConsumePerMonth.setVisibility(View.VISIBLE);
            tvlowestConsumePerMonth.setText(minMonthlyAmountStr);
        }

        String minUsedPeriodStr = getItem(position).minUsedPeriod;
        TextView tvLowestPeriodPerMonth = (TextView)convertView.findViewById(R.id.at_net);
        if (minUsedPeriodStr.equals("")) {
            tvLowestPeriodPerMonth.setVisibility(View.INVISIBLE);
            ((TextView)convertView.findViewById(R.id.at_net_hint)).setVisibility(View.INVISIBLE);
        } else {
            tvLowestPeriodPerMonth.setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.at_net_hint)).setVisibility(View.VISIBLE);
            tvLowestPeriodPerMonth.setText(minUsedPeriodStr);
        }

        // Both branches reset the background and number colour, so a recycled cell that was
        // selected does not keep its highlight.
        if (getItem(position).selected) {
            setNewCardNumItemSelectedColor(convertView);
        } else {
            setNewCardNumItemDefaultColor(convertView);
        }
        return convertView;
    }
}
