/*
 * Status codes and the field layout for contract summaries. The int constants cover contract
 * stages 0 to 5, 11, 12, 21 and 31, and ContractInfoData.getContractStatusCN switches on several
 * of them. The string pair gives closed and opened phone-account states, and the last four ints
 * give delivery states. The private fields have no accessors here, so they can only be filled or
 * read reflectively.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 服务器交互类型
 *
 */
public class ContractsInfo {

    public static final int NEW_CONTRACT_STATUS = 0;
    public static final int CREDIT_VERIFING_STATUS = 1;
    public static final int USER_DATA_FIRST_VERIFING_STATUS = 2;
    public static final int USER_DATA_REVERIFING_STATUS = 3;
    public static final int USER_DATA_SUPPLYING_STATUS = 4;
    public static final int NEW_CARD_PROCESSING_STATUS = 5;
    public static final int SIGNED_STATUS = 11;
    public static final int STAGING_STATUS = 12;
    public static final int CONTRACT_DONE_STATUS = 21;
    public static final int STOP_CONTRACT = 31;
    public static final String CLOSED_ACCOUNT_STATUS = "0";
    public static final String OPENED_ACCOUNT_STATUS = "1";
    /**
     * DISTRIBUTING is 1 and DELIVERING is 2, so these constants are not declared in numeric order.
     */
    public static final int NON_DELIVERY = 0;
    public static final int DELIVERING = 2;
    public static final int DISTRIBUTING = 1;
    public static final int RECEIVED = 3;

    /**
     * 信息概要
     */
    private String address; //地址
    private String bankCardNumber; //银行卡
    private String bankLogoUrl;
    private String bankName;
    //是否更换银行卡 0 没有更换 1 已经更换
    private int changeBankCardStatus;
    private String contactTel;
    private String contractEndDatetime;
    private int contractId;
    private String contractNumber;
    private int contractStatus;
    private int deliveryStatus;
    private String idCardNumber;
    private PhoneModel selectedModel;
    private BizPackage selectedPackage;
    //有沒有開通话费帳戶 0 沒有開通 1 已經開通
    private String phoneAccountState;
    private int paidPeriod;
    private String phoneNumber;
    private String userName;
    private ProfileValidation realnameProfileValidation;


}
