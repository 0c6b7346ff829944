/*
 * Holds one candidate phone number for a grid, with its minimum monthly spend, minimum period and
 * remark as display strings, plus a selected flag.
 */
package com.talridex.zerobuyphone.processnewcard;

/**
 * 首选号码项
 *
 */
 public class NumberItem {
    public String number;
    public String minMonthlyAmount; //每月最低消费
    public String minUsedPeriod;    //每月最低消费时限
    public String remark;
    /**
     * Decides which highlight NumberItemAdapter draws for this item.
     */
    public boolean selected;

    /**
     * The third argument is stored in minUsedPeriod.
     */
    public NumberItem(String num, String minMonthlyAmount, String minMonthlyPeriod, String remark, boolean isselected) {
        this.number = num;
        this.minMonthlyAmount = minMonthlyAmount;
        this.minUsedPeriod = minMonthlyPeriod;
        this.selected = isselected;
        this.remark = remark;
    }
}
