/*
 * Supplies list rows for the filter choices read from the filter_array string resource, and
 * highlights the selected row in red with the "on" image. changeStatus records the chosen index
 * and asks the list to rebind. getView then compares each position against that index.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class FilterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every FilterAdapter shares this selection and it is kept when a new dialog builds
     * a new adapter. It starts at 0, so the first entry is highlighted until changeStatus is
     * called.
     */
    private static int lastPosition = 0;
    private String[] name;
    private int count = 0;
    public FilterAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();  
        name = res.getStringArray(R.array.filter_array);  
        // Cached once; getItem indexes the same array, so positions 0 to count-1 are the valid
        // ones.
        count = name.length;
    }

    public void changeStatus(int position){
        lastPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int pos) {
        return name[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list supplies one. Both branches below set text, color
        // and image, so a recycled row never keeps another row's highlight.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.filter_gridview_item, null);
        }
        TextView name = (TextView) view.findViewById(R.id.phone_brand_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.select_image);
        if (lastPosition == pos) {
            name.setTextColor(context.getResources().getColor(
							R.color.dialog_red));
            name.setText((String) getItem(pos));
            imageView.setImageResource(R.drawable.select_on_bg);
        } else {
            name.setTextColor(Color.BLACK);
            name.setText((String) getItem(pos));
            imageView.setImageResource(R.drawable.select_bg);
        }
        return view;
    }

}
