/*
 * An EditText with a transparent background that draws its own underline: a bottom line with short
 * vertical ticks at both ends, in a color that can be replaced with a color string.
 */
package com.talridex.zerobuyphone.commoncontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

public class InputEditText extends EditText {
	//边框的颜色
    private int mColor;
    //画笔
    private Paint mPaint;      
    /**
     * Height of the end ticks in pixels, set once from the screen height.
     */
    private int borderHeight;
    private Context context;
    public InputEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
       mPaint = new Paint();
       mPaint.setStyle(Paint.Style.STROKE);
       mColor = Color.parseColor("#BEBEBE");
       // Removes the standard EditText background so only the drawn line shows.
       setBackgroundColor(Color.TRANSPARENT);
       
       DisplayMetrics metric = new DisplayMetrics(); 
       ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric); 
       // Integer division: a 1920-pixel-tall screen gives 1920 / 148 = 12 pixels. The context must
       // be an Activity for the cast above.
       borderHeight = metric.heightPixels / 148;
       this.context = context;
    }
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas); 
        mPaint = new Paint();
        mPaint.setColor(mColor);  
        mPaint.setStrokeWidth(3);   
        // Subtracting 1 keeps the lines on the last pixel row and column inside the view.
        int h = getHeight() - 1;
        int w = getWidth() - 1;
        canvas.drawLine(0, h - borderHeight , 0, h, mPaint);
        canvas.drawLine(w, h - borderHeight , w, h, mPaint);
        canvas.drawLine(0, h , w, h, mPaint);
        setBackgroundColor(Color.TRANSPARENT);
   } 
    /**
     * 设置颜色
     * @param string
     */
    public void setBorderColor(String string) { 
        // Color.parseColor throws IllegalArgumentException for an unparseable string. The new
        // color is used from the next onDraw, since this method does not request a redraw.
        mColor = Color.parseColor(string);
    } 
}
