/*
 * A reusable input field that inflates a layout holding an EditText, a hint label, a clear button
 * and a CustomEditTextBottomLine, then styles them from XML attributes. When the EditText gains or
 * loses focus, the bottom line is recolored and the clear button toggled, and the event is then
 * forwarded to an optional outside listener. Clicking the clear button notifies an optional clean
 * listener before emptying the text. The constructor wires the listeners and saves the line's own
 * color as the unfocused color before setResource applies the attributes and margins. The context
 * must be an Activity, because setResource casts it to read the display width.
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

public class InputEditComponent extends LinearLayout {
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
     * Optional outside focus listener, called after this class has updated the line and the clear
     * button; null means none.
     */
    View.OnFocusChangeListener focusListener;

    public InputEditComponent(Context context) {
        this(context, null);
    }

    public InputEditComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated children become direct content of this LinearLayout
        // and the returned view is this component itself.
        View view = inflater.inflate(R.layout.include_user_info_edit_text, this,
                true);
        bottomLine = (CustomEditTextBottomLine) view.findViewById(R.id.bottom_line);
        editHintTxt = (TextView) view.findViewById(R.id.edit_hint_txt);
        editText = (EditText) view.findViewById(R.id.input_edit);
        cleanText = (Button) view.findViewById(R.id.clean_txt);

        cleanText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before the text is cleared, so it can still read the old value
                // through getInputText.
                if (null != cleanTxtListener) {
                    cleanTxtListener.onCleanTxt(InputEditComponent.this);
                }
                editText.setText("");
                hideCleanButton();
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // borderColorFocus stays 0 unless the borderColorFocus attribute is set.
                    bottomLine.setBorderColor(borderColorFocus);
                    // invalidate makes the line redraw with the color just set.
                    bottomLine.invalidate();
                    // The button only appears if the field already holds text; see
                    // showCleanButton.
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
        // Read before setResource so the line's own color becomes the unfocused default, which a
        // borderColor attribute may then replace.
        borderColor = bottomLine.getBorderColor();
        setResource(context, attrs);
    }

    /**
     * Applies the InputEditComponent attributes, then sets the EditText's horizontal margins,
     * replacing any margin still at 0 with a default chosen from the display width.
     */
    private void setResource(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs,
                R.styleable.InputEditComponent, 0, 0);

        int num = typedArray.getIndexCount();
        for (int i = 0; i < num; ++i) {
            // index is a position in the R.styleable.InputEditComponent array. Only attributes
            // actually present in attrs are visited.
            int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.InputEditComponent_borderColor:
                    int colorId = typedArray.getResourceId(index, 0);
                    // A literal color value rather than a resource reference gives 0 here and is
                    // ignored, so the saved default stays.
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
                    // A reference such as @string/name is resolved through the resources; a
                    // literal string is read directly from the attribute.
                    String str = hint > 0 ? typedArray.getResources().getString(
                            hint) : typedArray.getString(index);
                    editText.setHint(str);
                    break;
                case R.styleable.InputEditComponent_editHintText:
                    int editTxt = typedArray.getResourceId(index, 0);
                    // Only resource references are applied; a literal string leaves the label
                    // unchanged.
                    if (editTxt > 0) {
                        editHintTxt.setText(editTxt);
                    }
                    break;
                case R.styleable.InputEditComponent_leftMargin:
                    // A pixel size; an explicit 0 here is indistinguishable from an unset margin
                    // and is replaced by the default below.
                    leftMargin = typedArray.getLayoutDimension(index, 0);
                    break;
                case R.styleable.InputEditComponent_rightMargin:
                    rightMargin = typedArray.getLayoutDimension(index, 0);
                    break;
                default:
                    break;
            }
        }

        // These params only take effect if the EditText's parent in the inflated layout is a
        // RelativeLayout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The match is on the exact width in pixels, and only 480 and 800 get their own defaults.
        // For example, a 480-pixel-wide display with no margin attributes gets Util.dp2px of 70
        // and 20, while a 720-pixel display falls to the default case, 80 and 40.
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
        // Recycled only after the last read from typedArray.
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
        // isShown is also false when an ancestor is hidden, and in that case the button is left as
        // it is.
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
        // The button is made visible only when it is hidden, the field has focus and the field
        // holds at least one character. Within this class, this method runs only when the field
        // gains focus.
        if (!cleanText.isShown() && editText.isFocused()
                && editText.getText().length() > 0) {
            cleanText.setVisibility(View.VISIBLE);
        }
    }
}
