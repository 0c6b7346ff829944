/*
 * Turns each MessageItem into one notification list row, reusing a recycled row view when one is
 * handed back and binding the item's unread marker, title and time into it.
 */
package com.talridex.zerobuyphone.notificationcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class MessageAdapter extends ArrayAdapter<MessageItem> {
    private TextView title;

    public MessageAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.notification_item, null);
        } else {
            view = convertView;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.hint_icon);
        // The item's visible field goes straight to setVisibility, so it must hold a View constant
        // such as VISIBLE or INVISIBLE.
        imageView.setVisibility(getItem(position).visible);
        title = (TextView) view.findViewById(R.id.notification_title);
        String titleContent = getItem(position).title;
        // A title longer than 28 characters keeps its first 28 plus "...", so a 40-character title
        // shows as 31 characters.
        if (titleContent.length() > 28) {
            titleContent = titleContent.substring(0, 28) + "...";
        }
        title.setText(titleContent);
        TextView time = (TextView) view.findViewById(R.id.notification_time);
        time.setText(getItem(position).time);
        return view;
    }

}
