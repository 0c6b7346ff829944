package com.talridex.zerobuyphone.phonedetailpage;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.cmsc.zerobuyphone.R;

/**
 * Keeps the indicator dots in step with the shown picture.
 */
class PhoneDetailPageChangeListener  implements OnPageChangeListener{
	
	final PhoneDetailImageViewPager pager;
	PhoneDetailPageChangeListener(PhoneDetailImageViewPager pager){
		this.pager = pager;
	}
    @Override  
    public void onPageScrollStateChanged(int arg0) {  
         
    }  
  
    @Override  
    public void onPageScrolled(int arg0, float arg1, int arg2) {  
    }  
    @Override  
    public void onPageSelected(int arg0) {  
        //循环设置当前高亮的点和没有高亮的点  
        /**
         * 循环判断哪个图片被选中
         */
        for(int i = 0; i < pager.mHintPoints.length; i++){  
            if(i == arg0){  
            	pager.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);  
            }else{  
            	pager.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator);  
            }  
        }  
    }  
}
