/*
 * A composite input box that inflates its own layout with an EditText, a hint label, a clear
 * button and a bottom line, and reads its settings from the attributes declared under the
 * InputEditComponent styleable. The EditText's focus events drive the line color and the
 * visibility of the clear button, and each event then passes on to an optional outside listener. A
 * click on the clear button reports to an optional clean listener, then empties the text. The
 * line's starting color is captured as the unfocused color before attributes are applied, and
 * margins are set last. The context must be an Activity for the display-width lookup.
 */
package com.talridex.zerobuyphone.commoncontrols;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Util;

/**
 * 通用输入框，包含EditText以及清空按钮
 *
 */
public class InputEditTextCommon extends LinearLayout {
    int borderColorFocus; // 聚焦时bottomLine颜色
    int borderColor; //默认bottomLine颜色
    private int leftMargin;
    private int rightMargin;
    private Button cleanText;
    private TextView editHintTxt;
    OnEditTextCleanTxtListener cleanTxtListener;
    EditText editText;
    CustomEditTextBottomLine bottomLine;
    /**
     * Extra focus listener, run after the line and the clear button have been updated; null means
     * none.
     */
    View.OnFocusChangeListener focusListener;

    public InputEditTextCommon(Context context) {
        this(context, null);
    }

    public InputEditTextCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true makes the inflated views children of this
        // LinearLayout and returns this component.
        View view = inflater.inflate(R.layout.include_intput_edittext, this,
                true);
        bottomLine = (CustomEditTextBottomLine) view.findViewById(R.id.bottom_line);
        editHintTxt = (TextView) view.findViewById(R.id.edit_hint_txt);
        editText = (EditText) view.findViewById(R.id.input_edit);
        cleanText = (Button) view.findViewById(R.id.clean_txt);

        cleanText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Notified while the old text is still present, so the listener can read it before
                // it is cleared.
                if (null != cleanTxtListener) {
                    cleanTxtListener.onCleanTxt(InputEditTextCommon.this);
                }
                editText.setText("");
                hideCleanButton();
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Unless the borderColorFocus attribute was given, borderColorFocus is 0.
                    bottomLine.setBorderColor(borderColorFocus);
                    // Forces the line to redraw with its new color.
                    bottomLine.invalidate();
                    // Has no effect on an empty field; see showCleanButton.
                    showCleanButton();
                } else {
                    bottomLine.setBorderColor(borderColor);
                    bottomLine.invalidate();
                    hideCleanButton();
                }
                if (null != focusListener) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        // Captured before setResource so that the line's starting color is the unfocused default
        // unless a borderColor attribute replaces it.
        borderColor = bottomLine.getBorderColor();
        setResource(context, attrs);
    }

    /**
     * Reads the attributes that were set, then places the EditText with left and right margins,
     * filling any margin still at 0 with a default that depends on the display width.
     */
    private void setResource(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs,
                R.styleable.InputEditComponent, 0, 0);

        int num = typedArray.getIndexCount();
        for (int i = 0; i < num; ++i) {
            // index is a position within R.styleable.InputEditComponent. Attributes not set in attrs
            // are never visited.
            int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.InputEditComponent_borderColor:
                    int colorId = typedArray.getResourceId(index, 0);
                    // getResourceId returns 0 for a literal color, so only a color resource
                    // reference replaces the default.
                    if (colorId > 0) {
                        borderColor = colorId;
                        bottomLine.setBorderColor(borderColor);
                    }
                    break;
                case R.styleable.InputEditComponent_borderColorFocus:
                    int focus = typedArray.getResourceId(index, 0);
                    if (focus > 0) {
                        borderColorFocus = focus;
                    }
                    break;
                case R.styleable.InputEditComponent_inputHint:
                    int hint = typedArray.getResourceId(index, 0);
                    // A string resource reference is looked up in the resources; otherwise the
                    // attribute's literal text is used.
                    String str = hint > 0 ? typedArray.getResources().getString(
                            hint) : typedArray.getString(index);
                    editText.setHint(str);
                    break;
                case R.styleable.InputEditComponent_editHintText:
                    int editTxt = typedArray.getResourceId(index, 0);
                    // A literal string is ignored here; only a resource reference sets the label.
                    if (editTxt > 0) {
                        editHintTxt.setText(editTxt);
                    }
                    break;
                case R.styleable.InputEditComponent_leftMargin:
                    // A size in pixels; a margin given as 0 is treated as unset and gets a default
                    // below.
                    leftMargin = typedArray.getLayoutDimension(index, 0);
                    break;
                case R.styleable.InputEditComponent_rightMargin:
                    rightMargin = typedArray.getLayoutDimension(index, 0);
                    break;
                default:
                    break;
            }
        }

        // These params apply only if the EditText sits directly in a RelativeLayout in the
        // inflated layout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Compared as an exact pixel width: 480 and 800 have their own cases and every other width
        // uses the default. An 800-pixel-wide display with no margin attributes gets Util.dp2px of
        // 90 and 40.
        int pixel = Util.getDefaultDisplaySize((Activity) context).x;
        switch (pixel) {
            case 480:
                if (leftMargin == 0) {
                    leftMargin = Util.dp2px(context, 70);
                }
                if (rightMargin == 0) {
                    rightMargin = Util.dp2px(context, 20);
                }
                break;
            case 800:
                if (leftMargin == 0) {
                    leftMargin = Util.dp2px(context, 90);
                }
                if (rightMargin == 0) {
                    rightMargin = Util.dp2px(context, 40);
                }
                break;
            default:
                if (leftMargin == 0) {
                    leftMargin = Util.dp2px(context, 80);
                }
                if (rightMargin == 0) {
                    rightMargin = Util.dp2px(context, 40);
                }
                break;

        }
        param.leftMargin = leftMargin;
        param.rightMargin = rightMargin;
        editText.setLayoutParams(param);
        // Recycled after every attribute has been read.
        typedArray.recycle();
    }

	public EditText getEditText(){
	    return editText;
	}

    /**
     * 获取输入内容
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * 隐藏清空图标
     */
    public void hideCleanButton() {
        // isShown is false when the button or any ancestor is hidden, and then the button is left
        // alone.
        if (cleanText.isShown()) {
            cleanText.setVisibility(View.GONE);
        }
    }

    public void setCleanTxtListener(
            OnEditTextCleanTxtListener cleanTxtListener) {
        this.cleanTxtListener = cleanTxtListener;
    }

    public void setFocusChangeListener(OnFocusChangeListener l) {
        this.focusListener = l;
    }

    public void setInputFilters(InputFilter[] filters){
        editText.setFilters(filters);
    }

    public void setInputHint(int resId) {
        editText.setHint(resId);
    }
    
    public void setInputSingleLine(boolean singleLine){
        editText.setSingleLine(singleLine);
    }

    public void setInputText(int resId) {
        editText.setText(resId);
    }

    public void setInputText(String txt) {
        editText.setText(txt);
    }

    public void setInputType(int type){
        editText.setInputType(type);
    }
    
	 
    public void showCleanButton() {
        // Requires a hidden button, a focused field and non-empty text. Inside this class it is
        // only called when the field gains focus.
        if (!cleanText.isShown() && editText.isFocused()
                && editText.getText().length() > 0) {
            cleanText.setVisibility(View.VISIBLE);
        }
    }
}
