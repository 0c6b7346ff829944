/*
 * Keeps the viewer's indicator dots in step with the ViewPager. On each page selection it
 * highlights the dot at the selected position and resets every other dot, and it ignores scroll
 * callbacks.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.cmsc.zerobuyphone.R;

class PhoneDetailPageChangeListener  implements OnPageChangeListener{
	
	final PhoneDetailImageViewPager pager;
	PhoneDetailPageChangeListener(PhoneDetailImageViewPager pager){
		this.pager = pager;
	}
    @Override  
    public void onPageScrollStateChanged(int state) {  
         
    }  
  
    @Override  
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
    }  
    @Override  
    public void onPageSelected(int position) {  
        //循环设置当前高亮的点和没有高亮的点  
        /**
         * 循环判断哪个图片被选中
         */
        for(int i = 0; i < pager.mHintPoints.length; i++){  
            // Positions match dot indexes because the activity creates one dot per image URL and
            // the adapter one page per URL.
            if(i == position){  
            	pager.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);  
            }else{  
            	pager.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator);  
            }  
        }  
    }  
}
