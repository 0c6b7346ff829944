/*
 * Per-item check results for a contract's real-name profile: address, bank card front, contact
 * phone and both sides of the ID card, each held as an int with a getter and setter.
 * ContractInfoData keeps one instance as its validation field. This class defines no codes for the
 * ints; ProfileValidation has same-named fields with PASS as 1 and NOT_PASS as 0, but this class
 * does not refer to those constants.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 合同资料校验
 *
 */
public class ContractRealnameProfileValidation {
    /**
     * 地址
     */
    private int address;
    /**
     * 银行卡正面
     */
    private int bankCardFront;
    /**
     * 电话
     */
    private int contactTel;
    /**
     * 身份证背面
     */
    private int idCardBack;
    /**
     * 身份证正面
     */
    private int idCardFront;


    public int getAddress() {
        return address;
    }

    public int getBankCardFront() {
        return bankCardFront;
    }

    public int getContactTel() {
        return contactTel;
    }

    public int getIdCardBack() {
        return idCardBack;
    }

    public int getIdCardFront() {
        return idCardFront;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setBankCardFront(int bankCardFront) {
        this.bankCardFront = bankCardFront;
    }

    public void setContactTel(int contactTel) {
        this.contactTel = contactTel;
    }

    public void setIdCardBack(int idCardBack) {
        this.idCardBack = idCardBack;
    }

    public void setIdCardFront(int idCardFront) {
        this.idCardFront = idCardFront;
    }

}
