package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 首页广告图片的Adapter。The count is practically endless and position n shows image n modulo the
 * number of images, so a ViewFlow started far from 0 can loop both ways. A tap reports the
 * image's own index (0 is the default ad).
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private Bitmap[] mBitmaps;
    private AdsClickSwitchListener listener;

    /**
     * @param bitmaps 广告图片, at least one; an entry may be null
     */
    public ImageAdapter(Context context, Bitmap[] bitmaps) {
        mContext = context;
        mBitmaps = bitmaps;
    }

    public void setListener(AdsClickSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return mBitmaps[position % mBitmaps.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.setImageBitmap(mBitmaps[position % mBitmaps.length]);
        // The listener is set again on a reused view, so it always reports this position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchedClick(v, position % mBitmaps.length);
                }
            }
        });
        return imageView;
    }

    /**
     * 广告点击监听
     */
    public interface AdsClickSwitchListener {
        void onSwitchedClick(View view, int position);
    }
}
