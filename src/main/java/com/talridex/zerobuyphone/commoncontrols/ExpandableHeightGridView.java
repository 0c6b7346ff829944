package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可展开高度的GridView. Inside a ScrollView or a dialog a GridView gets only one row's height;
 * once expanded it measures all its rows and takes their full height, and no longer scrolls
 * itself.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with the largest size a spec can hold lets GridView add up every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * @param expanded true 按全部内容的高度显示
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }
}
