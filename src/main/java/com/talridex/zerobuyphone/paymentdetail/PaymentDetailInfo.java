/*
 * Holds one repayment record as three display strings: amount, time and status.
 * PaymentDetailListener fills it from each reply item, PaymentDetailListAdapter shows its fields,
 * and the activity's filter matches on the status text.
 */
package com.talridex.zerobuyphone.paymentdetail;

public class PaymentDetailInfo {
    private String paymentAmount;
    private String paymentTime;
    private String paymentStatus;
    
    public PaymentDetailInfo() {
        
    }
    
    /**
     * Parameters run time, amount, status, not in field order; PaymentDetailListener passes
     * transaction datetime, pay amount, then status to match.
     */
    public PaymentDetailInfo(String paymentTime,String paymentAmount, 
            String paymentStatus) {
        this.paymentStatus = paymentStatus;
        this.paymentTime = paymentTime;
        this.paymentAmount = paymentAmount;
    }
    
    public String getPaymentAmount() {
        return paymentAmount;
    }
    public String getPaymentStatus() {
        return paymentStatus;
    }
    public String getPaymentTime() {
        return paymentTime;
    }
    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    } 
}
