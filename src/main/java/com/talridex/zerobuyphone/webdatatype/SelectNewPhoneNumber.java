/*
 * Holds one selectable phone number with its minimum monthly amount, minimum usage period and
 * remark. It has no setters or constructor arguments, so its values arrive through field-level
 * deserialization.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 自选号码对应套餐
 */
public class SelectNewPhoneNumber {
    private int minMonthlyAmount;
    private int minUsedPeriod;
    private String phoneNumber;
    private String remark;

    public int getMinMonthlyAmount() {
        return minMonthlyAmount;
    }

    public int getMinUsedPeriod() {
        return minUsedPeriod;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemark() {
        return remark;
    }

}
