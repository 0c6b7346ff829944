/*
 * Package chosen for a contract, with every amount stored as a string and parsed each time it is
 * read. getInitialPayAmount and getMonthlyPayAmount divide by 100. getModelPrice and
 * getModelPeriod return the raw parsed values, which getContractPayData combines into a two-line
 * summary. Getters other than getInitialPayAmount catch parse failures and fall back to 0.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 合同选择的套餐
 *
 *
 */
public class ContractSelectedPackage {
    public String getContractPayData() {
        String result = "";
        // The installment line appears only when both price and period parse to nonzero values,
        // which also rules out division by zero. For example, modelPrice "360000" with modelPeriod
        // "12" gives 360000 / 12 / 100 = 300, so the text reads 300元x12期. Integer division drops
        // any remainder at each step.
        if (getModelPrice() != 0 && getModelPeriod() != 0) {
            int monthlyPayAmount = getModelPrice() / getModelPeriod() / 100;
            result = "分期：首付" + getInitialPayAmount() + "元， \n" + monthlyPayAmount + "元x" + getModelPeriod() + "期";
        } else {
            result = "分期：首付" + getInitialPayAmount() + "元， \n" + "无分期";
        }
        return result;
    }

    public int getInitialPayAmount() {
        // The cast applies before the division, so the parsed double becomes an int first and is
        // then integer-divided by 100: "12345" gives 123. Nothing catches exceptions here, so a
        // null or non-numeric string throws.
        return (int) Double.valueOf(initialPayAmount).doubleValue() / 100;
    }

    public int getModelPeriod() {
        //default value
        double modelPeriodValue = 0;
        try {
            // Any parse failure, including a null field, is swallowed and leaves the default 0. A
            // value such as "12.9" truncates to 12.
            modelPeriodValue = Double.valueOf(modelPeriod);
        } catch (Exception e) {
        }
        return (int) modelPeriodValue;
    }

    public int getModelPrice() {
        //default value
        double modelPriceValue = 0;
        try {
            modelPriceValue = Double.valueOf(modelPrice);
        } catch (Exception e) {
        }
        return (int) modelPriceValue;
    }

    public int getMonthlyPayAmount() {
        //default value
        double monthlyPayAmountValue = 0;
        try {
            monthlyPayAmountValue = Double.valueOf(monthlyPayAmount);
        } catch (Exception e) {
        }
        // Uses the same cast-then-divide order as getInitialPayAmount, so "9950" gives 99, while
        // unparsable text gives 0.
        return (int) monthlyPayAmountValue / 100;
    }

    public String getName() {
        return name;
    }

    public int getTotalPeriod() {

        //default value
        double totalPeriodValue = 0;
        try {
            totalPeriodValue = Double.valueOf(totalPeriod);
        } catch (Exception e) {
        }

        return (int) totalPeriodValue;
    }

    public int getTotalPrice() {
        //default value
        double totalPriceValue = 0;
        try {
            totalPriceValue = Double.valueOf(totalPrice);
        } catch (Exception e) {
        }
        // Returns the parsed value without dividing by 100, unlike the two payment getters.
        return (int) totalPriceValue;

    }

    public void setInitialPayAmount(String initialPayAmount) {
        this.initialPayAmount = initialPayAmount;
    }

    public void setModelPeriod(String modelPeriod) {
        this.modelPeriod = modelPeriod;
    }

    public void setModelPrice(String modelPrice) {
        this.modelPrice = modelPrice;
    }

    public void setMonthlyPayAmount(String monthlyPayAmount) {
        this.monthlyPayAmount = monthlyPayAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalPeriod(String totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * 首付
     */
    private String initialPayAmount;
    /**
     * 分期期数
     */
    private String modelPeriod;
    /**
     * 分期价格
     */
    private String modelPrice;
    /**
     * 名称
     */
    private String name;
    /**
     * 总期数
     */
    private String totalPeriod;
    /**
     * 总价
     */
    private String totalPrice;
    /**
     * 每月还款
     */
    private String monthlyPayAmount;

}
