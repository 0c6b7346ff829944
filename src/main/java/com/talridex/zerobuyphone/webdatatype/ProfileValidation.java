/*
 * Server-side check results for the address, bank card front, contact phone and both sides of the
 * ID card, each an int meant to hold PASS (1) or NOT_PASS (0). ContractsInfo holds one as
 * realnameProfileValidation.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * AfterPaying 界面 服务器录入信息校验类型 服务器年录入信息类型 包含了地址有效性，银行卡正面有效性，电话有效性，电话身份证有效性
 *
 *
 */
public class ProfileValidation {

    //有效数据
    public static final int PASS = 1;
    //无效数据
    public static final int NOT_PASS = 0;

    /**
     * 地址是否有效 请查看ProfileValidation的 PASS 还有NOT_PASS
     */
    private int address;
    /**
     * Like address, these four use the PASS and NOT_PASS codes, but nothing here limits them to
     * that range.
     */
    private int bankCardFront;
    private int contactTel;
    private int idCardBack;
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


}
