/*
 * Full-screen image viewer that pages through the picture URLs passed in the intent, starting at a
 * given position. onCreate builds the image options and one indicator dot per image, then sets up
 * the ViewPager. ImagePagerAdapter reads imageLoader and options from here, and
 * PhoneDetailPageChangeListener recolours the dots in mHintPoints. Tapping the dot row closes the
 * screen.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.utils.Util;

//***************点击进大图查看***************
public class PhoneDetailImageViewPager extends BaseActivity implements View.OnClickListener{
	
	private ViewPager pager;
	private String imgUrls[];
	private OnPageChangeListener mOnPageChangeListener;
	private int previewPicPos;
	ImageLoader imageLoader ;
	ImageView[] mHintPoints;
	DisplayImageOptions options ;
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_img_view_pager);
        
        mOnPageChangeListener = new PhoneDetailPageChangeListener(this);
        
        imgUrls = getIntent().getStringArrayExtra("pictureUrls");
        // The start index defaults to 0 when the extra is absent.
        previewPicPos = getIntent().getIntExtra("previewPicturePosition", 0);
        // Without URLs there is nothing to show, so it toasts and returns right after finish,
        // which skips the setup below that indexes imgUrls.
        if(imgUrls == null){
        	Util.toastMessage("无法读取大图，请检查网络", getApplicationContext());
        	finish();
        	return;
        }

        /**
         * 获取ImageLoader实例
         */
    	imageLoader = ImageLoader.getInstance();
    	// Empty or failed loads show the grey logo and disk caching is on; RGB_565 stores two
    	// bytes per pixel, half of ARGB_8888, and images fade in over 300 ms.
    	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.logo_grey)
		.showImageOnFail(R.drawable.logo_grey)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();  

    	ViewGroup group = (ViewGroup)this.findViewById(R.id.phone_detail_img_indicator);  
        
    	mHintPoints = new ImageView[imgUrls.length];  
        //循环创建ImageView并设置给mHintPoints,同时将其添加到linearLayout中  
    	for(int i = 0; i < imgUrls.length; i++){  
    		ImageView imageview = new ImageView(this.getApplicationContext()) ;  
    		// Each dot is 20 by 20 pixels with a 10 pixel left margin.
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
    		layoutParams.setMargins(10, 0, 0, 0);
    		imageview.setLayoutParams(layoutParams);
    		mHintPoints[i] = imageview;  
    		// Dot 0 starts highlighted; later highlights are set by PhoneDetailPageChangeListener.
    		if (i == 0){  
    			mHintPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);  
    		}else{  
    			mHintPoints[i].setBackgroundResource(R.drawable.page_indicator);  
    		}  
    		group.addView(mHintPoints[i]);  
    	} 
    	
    	//点击关闭当前页面
    	group.setOnClickListener(this);
       
        pager = (ViewPager)findViewById(R.id.view_pager_phone_img);
        pager.setAdapter(new ImagePagerAdapter(this, imgUrls));
        pager.setOnPageChangeListener(mOnPageChangeListener);
        pager.setCurrentItem(previewPicPos);
    }

}
