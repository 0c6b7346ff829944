/*
 * #RRGGBB color strings for selected and default title text, the chosen title-bar item and
 * input-box borders in their focused and unfocused states.
 */
package com.talridex.zerobuyphone.utils;

public class ColorConstants {
    /** 标题选中时的颜色 */
    public static final String TITLE_SELECTED_COLOR = "#F5905C";
    /** 标题未选中时的颜色 */
    public static final String TITLE_DEFAULT_COLOR = "#555555";
    /** 标题栏选择项选中时的颜色 */
    public static final String CHOOSE_TEXTVIEW_SELECTED_COLOR = "#FF5A54";
    /** 输入框被选中时的边框颜色 */
    public static final String EDIT_TEXT_BORDOR_COLOR = "#FF5A54";
    /** 输入框未被选中时的边框颜色 */
    public static final String EDIT_TEXT_DEFAULT_BORDOR_COLOR = "#BEBEBE";
}
