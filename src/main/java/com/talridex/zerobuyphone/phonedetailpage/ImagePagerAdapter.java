/*
 * Supplies the pages of the full-screen image viewer. Each page inflates a zoomable PhotoView with
 * a progress spinner and asks the activity's shared ImageLoader to load one URL with the
 * activity's display options. The spinner shows while loading and hides on success or failure, and
 * a failure also toasts a short reason. The ViewPager adds and removes pages through
 * instantiateItem and destroyItem.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cmsc.zerobuyphone.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

import uk.co.senab.photoview.PhotoView;

class ImagePagerAdapter extends PagerAdapter {

    private String[] images;
    private LayoutInflater inflater;
    final PhoneDetailImageViewPager activity;

    ImagePagerAdapter(PhoneDetailImageViewPager activity, String[] images) {
        this.activity = activity;
        this.images = images;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page layout returned by instantiateItem, so it can be removed directly
        // as a View.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per URL; the activity finishes before creating this adapter when its URL array
        // is null.
        return images.length;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false, so the layout is added to the container by hand below.
        View imageLayout = inflater.inflate(R.layout.phone_preview_img_view, view, false);
        assert imageLayout != null;
        PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.img_view_phone_preview);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        activity.imageLoader.displayImage(images[position], imageView, activity.options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                    default:
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        // Index 0 puts the new page first among the container's children; the pager places it by
        // its position, not by child order.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key because instantiateItem returns the layout itself as the key
        // object.
        return view.equals(object);
    }

}
