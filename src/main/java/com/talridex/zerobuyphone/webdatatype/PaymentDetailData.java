/*
 * One historical payment, with its amount, time, transaction number and status kept as strings.
 * The amount and status getters convert their values for display.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 历史缴费详细信息
 *
 *
 */
public class PaymentDetailData {

    /**
     * 付款到用户账户的金额
     */

    private String payAmount;
    /**
     * 支付成功的时间
     */

    private String transDatetime;
    /**
     * 支付流水号
     */

    private String transNumber;
    /**
     * 支付成功的状态
     */
    private String transStatus;


    /**
     * Integer.valueOf throws NumberFormatException for null or decimal text. The int division by
     * 100 drops the remainder, so "1999" shows as "19".
     */
    public String getPayAmount() {
        return "" + Integer.valueOf(payAmount) / 100;

    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public String getTransNumber() {
        return transNumber;
    }

    public String getTransStatus() {
        String result = "";
        // Maps "00", "01" and "03" to the success, processing and failed labels. Any other code,
        // including "02", returns an empty string, and a null status throws NullPointerException
        // on equals.
        if (transStatus.equals("00")) {
            result = "成功";
        } else if (transStatus.equals("01")) {
            result = "处理中";
        } else if (transStatus.equals("03")) {
            result = "交易失败";
        }
        return result;
    }


    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }


    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }


    public void setTransNumber(String transNumber) {
        this.transNumber = transNumber;
    }


    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }


}
