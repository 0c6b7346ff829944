/*
 * Binds a caller-supplied array of names to list rows and highlights the selected row in red with
 * the "on" image. changeStatus stores the chosen index and refreshes the list.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class SortAdapter extends BaseAdapter {
    private Context context;
    private String[] phoneName;
    /**
     * Static and separate from FilterAdapter's, so the sort selection is shared by all SortAdapter
     * instances and kept between dialogs. It starts at 0, which highlights the first name until a
     * tap.
     */
    private static int lastPosition = 0;

    public SortAdapter(Context context, String[] phoneName) {
        this.context = context;
        this.phoneName = phoneName;
    }
    public void changeStatus(int position){
        lastPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The array is read here without a check, so it must be non-null; an empty one yields no
        // rows.
        return phoneName.length;
    }

    @Override
    public Object getItem(int pos) {
        return phoneName[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.sort_gridview_item, null);
        }
        TextView brandName = (TextView) view.findViewById(R.id.phone_brand_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.select_image);
        // Both branches set text, color and image, so a recycled row drops a stale highlight.
        if (lastPosition == pos) {
            brandName.setTextColor(context.getResources().getColor(
							R.color.dialog_red));
            brandName.setText((String) getItem(pos));
            imageView.setImageResource(R.drawable.select_on_bg);
        } else {
            brandName.setTextColor(Color.BLACK);
            brandName.setText((String) getItem(pos));
            imageView.setImageResource(R.drawable.select_bg);
        }
        return view;
    }

}
