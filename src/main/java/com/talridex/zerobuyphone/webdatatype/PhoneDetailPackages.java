/*
 * Payment option for an edition: package id, calls-package name and tagline, and int amounts for
 * down payment, installment price and period, monthly payment, total periods and total price.
 * Values are returned as stored, without the division by 100 that ContractSelectedPackage applies.
 */
package com.talridex.zerobuyphone.webdatatype;

public class PhoneDetailPackages {

    private int bpId;
    private String callsPackageName;
    private String callsPackageTagline;
    private int initialPayAmount;
    private int modelPeriod;
    private int modelPrice;
    private int monthlyPayAmount;
    private int totalPeriod;
    private int totalPrice;

    public int getBpId() {
        return bpId;
    }

    public String getCallsPackageName() {
        return callsPackageName;
    }

    public String getCallsPackageTagline() {
        return callsPackageTagline;
    }

    public int getInitialPayAmount() {
        return initialPayAmount;
    }

    public int getModelPeriod() {
        return modelPeriod;
    }

    public int getModelPrice() {
        return modelPrice;
    }

    public int getMonthlyPayAmount() {
        return monthlyPayAmount;
    }

    public int getTotalPeriod() {
        return totalPeriod;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    /**
     * modelPeriod and modelPrice are the only fields with setters, so they are the only values
     * callers can change after the object is filled.
     */
    public void setModelPeriod(int modelPeriod) {
        this.modelPeriod = modelPeriod;
    }

    public void setModelPrice(int modelPrice) {
        this.modelPrice = modelPrice;
    }



}
