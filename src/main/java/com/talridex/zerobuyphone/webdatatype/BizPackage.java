/*
 * Read-only view of a contract's package: down payment, per-period amount, name, period count and
 * total price, with each amount stored as a plain int. With no setters, the fields stay zero or
 * null unless filled reflectively.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 合同详细里的套餐类型
 *
 */
public class BizPackage {
    private int initialPayAmount;// 首付款
    private int monthlyPayAmount;// 每期还款额
    private String name;// 套餐名
    private int totalPeriod;// 总期数
    private int totalPrice;// 总价


    public int getInitialPayAmount() {
        return initialPayAmount;
    }

    public int getMonthlyPayAmount() {
        return monthlyPayAmount;
    }

    public String getName() {
        return name;
    }

    public int getTotalPeriod() {
        return totalPeriod;
    }

    public int getTotalPrice() {
        return totalPrice;
    }




}
