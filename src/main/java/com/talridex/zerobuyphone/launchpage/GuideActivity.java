/*
 * Shows a four-page swipeable introduction with a row of dots marking the current page, the last
 * page holding a checkbox-style image and a start button. onCreate first loads the stored guide
 * flag into the static isGuidShow, then builds the pages, dots and adapter. The checkbox toggles
 * that flag, and the start button writes it back under IS_FIRST_LAUNCH, the same key the splash
 * screen reads to decide whether to open this guide again. The start button then opens city
 * selection or the home page, depending on the "isFirstStart" preference, and closes the guide.
 */
package com.talridex.zerobuyphone.launchpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;

import java.util.ArrayList;

/**
 * 平台使用引导界面
 */
@SuppressWarnings("deprecation")
public class GuideActivity extends BaseActivity {

    /**
     * Static, so all instances share it; onCreate sets it from the preference before the last page
     * is built, and the start button stores whatever value the checkbox left here.
     */
    static boolean isGuidShow; // 是否显示引导界面
    static String IS_FIRST_LAUNCH = "isFisrtLaunch"; // 是否首次启动

    /**
     * Builds the final page from guide_page4 and wires its checkbox image and start button; it
     * depends on isGuidShow already being loaded, because the click handler toggles the static
     * field rather than rereading the preference.
     */
    private View setStartBtn(final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_page4, null);
        final ImageView checkImage = (ImageView) view.findViewById(R.id.check_image);
        SharedPreferences mPrefrences = getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        boolean isFirstl = mPrefrences.getBoolean(IS_FIRST_LAUNCH, true);
        // check_on is shown when the stored flag is false, meaning the guide will not open on the
        // next launch; a missing key counts as true and shows check_off.
        if (false == isFirstl) {
            checkImage.setBackgroundResource(R.drawable.check_on);
        } else {
            checkImage.setBackgroundResource(R.drawable.check_off);
        }
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and the picture together, so check_on always pairs with
                // false; for example, starting from true, one tap stores false on start, and the
                // splash screen then skips the guide next time.
                if (isGuidShow) {
                    isGuidShow = false;
                    checkImage.setBackgroundResource(R.drawable.check_on);
                } else {
                    isGuidShow = true;
                    checkImage.setBackgroundResource(R.drawable.check_off);
                }
            }
        });
        
        final Button startBtn = (Button) view.findViewById(R.id.startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mPrefrences = getSharedPreferences("zerobuyphone.pref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefrences.edit();
                // commit writes synchronously before the next activity starts, so the next
                // launch's splash screen sees the choice.
                editor.putBoolean(IS_FIRST_LAUNCH, isGuidShow);
                editor.commit();
                // An absent key defaults to true and sends the user to ChooseCityActivity; both
                // branches slide in from the right and finish this activity so back does not
                // return to the guide.
                boolean isFirststart = mPrefrences.getBoolean("isFirstStart",true);
                if (isFirststart) {
                    Intent intent = new Intent(GuideActivity.this, ChooseCityActivity.class );
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                }else {
                    Intent intent = new Intent(GuideActivity.this, HomePageActivity.class );
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                }

            }
        });
        startBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps colours for a pressed look on ACTION_DOWN and restores them on release or
                // cancel; returning false leaves the event unconsumed, so the click listener above
                // still fires.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startBtn.setTextColor(Color.parseColor(getString(R.color.white)));
                    startBtn.setBackgroundResource(R.drawable.immediately_experience_btn);
                    break;
                case MotionEvent.ACTION_UP:
                    startBtn.setTextColor(Color.parseColor(getString(R.color.guide_step_text_color)));
                    startBtn.setBackgroundResource(R.drawable.immediately_experience_btn_on);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startBtn.setTextColor(Color.parseColor(getString(R.color.guide_step_text_color)));
                    startBtn.setBackgroundResource(R.drawable.immediately_experience_btn_on);
                    break;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        LayoutInflater inflater = getLayoutInflater();
        mPageViews = new ArrayList<View>();
        
        SharedPreferences mPrefrences = getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        // Must run before setStartBtn below, otherwise the checkbox would toggle from whatever
        // value a previous instance left in the static field.
        isGuidShow = mPrefrences.getBoolean(IS_FIRST_LAUNCH, true);
        
        View guidePage1 = inflater.inflate(R.layout.guide_page1, null);
        View guidePage2 = inflater.inflate(R.layout.guide_page2, null);
        View guidePage3 = inflater.inflate(R.layout.guide_page3, null);
        View startPage = setStartBtn(inflater);
        mPageViews.add(guidePage1);
        mPageViews.add(guidePage2);
        mPageViews.add(guidePage3);
        mPageViews.add(startPage);
        ViewGroup mPointsHintGroup = (ViewGroup)findViewById(R.id.guide_page_indicator);
        // NUM_PAGES, the array length and loop bound here, must equal the four pages added above.
        // A mismatch throws from the adapter or leaves a dot with no page.
        mHintPoints = new ImageView[NUM_PAGES];
        mPager = (ViewPager) findViewById(R.id.guide_pager);
        /*
         * 添加提示点
         */
        for (int i = 0; i < NUM_PAGES; i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            // Size and margin are plain pixels, not density-scaled: each dot is 10 by 10 with 10
            // pixels of space on its left.
            LinearLayout.LayoutParams pointImageViewParams = new LinearLayout.LayoutParams(10, 10);
            pointImageViewParams.setMargins(10, 0, 0, 0);
            mHintPoints[i] = imageView;

            // Only the first dot starts focused, matching the pager's initial page 0.
            if (i == 0) {
                mHintPoints[0].setImageResource(R.drawable.guide_page_indicator_focused);
            } else {
                mHintPoints[i].setImageResource(R.drawable.guide_page_indicator);
            }
            imageView.setLayoutParams(pointImageViewParams);
            mPointsHintGroup.addView(mHintPoints[i]);
        }

        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Only onPageSelected does work; the scroll callbacks are required by the interface and
        // left empty.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every dot so that only the one at the selected position is focused; for
                // example, moving to position 2 focuses the third dot and clears the other three.
                for (int i = 0; i < mHintPoints.length; i++) {
                    if (i == position) {
                        mHintPoints[i].setImageResource(R.drawable.guide_page_indicator_focused);
                    } else {
                        mHintPoints[i].setImageResource(R.drawable.guide_page_indicator);
                    }
                }
            }
        });

    }

    /**
     * 每个页面的view数据
     */
    ArrayList<View> mPageViews;

    private static final int NUM_PAGES = 4;
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between the guide pages.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    
    /**
     * One dot per page, filled in onCreate and repainted on each page change.
     */
    ImageView[] mHintPoints;

    /**
     * A simple pager adapter that shows the guide page views in sequence.
     */
    class ScreenSlidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the same prebuilt view that instantiateItem attached; the view stays in
            // mPageViews for reuse.
            container.removeView(mPageViews.get(position));
        }



        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public int getItemPosition(Object object) {

            // The default PagerAdapter behaviour reports every item as unchanged, so the pager
            // does not re-create pages on notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(mPageViews.get(position));

            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
