/*
 * Contract detail record that holds contract, bank card, user, delivery and validation fields with
 * setters, and builds display text from some of them. getContractStatusCN maps the numeric
 * contractStatus onto the Chinese labels declared below, using ContractsInfo constants plus the
 * literals 5, 6 and 7. getEndCardNumber and getUserInfo build tail-four strings from the card and
 * ID numbers. getChangeBankCardStatus and getPaidPeriod parse their stored strings only when
 * called. The label getter works from contractStatus alone, so whatever setContractStatusCN stores
 * has no effect on its result.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 合同详情
 *
 */
public class ContractInfoData {
    /**
     * Labels returned by getContractStatusCN; one label can be chosen by several status numbers.
     */
    private static final String NEW_CONTRACT = "新创建";
    private static final String CHECKING = "审核中"; // 征信验证 人工审核 人工审核（资料已修改）
    private static final String ADDING = "资料补充";// 资料补充
    private static final String NEW_CARD_HANDLEING = "新卡办理";//新卡办理
    private static final String WAITINGPAY = "等待支付";// 等待支付
    private static final String SIGN_CONTRACT = "已签约";// 已签约/待激活
    private static final String PERIODING = "分期进行中"; // 分期进行中
    private static final String COMPLETE = "已完成"; // 已完成
    private static final String STOP = "业务中止";// 业务中止
    /**
     * 地址
     */
    private String address;
    /**
     * 银行卡号
     */
    private String bankCardNumber;
    private String bankLogoUrl;
    private String bankName;
    /**
     * 更换银行卡状态 0 未更换 1 已更换
     */

    private String changeBankCardStatus;
    /**
     * model and packages hold the phone and package chosen for this contract as nested objects.
     */
    private ContractSelectedModel model;
    private ContractSelectedPackage packages;
    private String phoneAccountState;
    private String contactTel;// 联系电话
    private String contractCreateDatetime;
    private String contractEndDatetime;
    private int contractId;
    private String contractNumber;
    /**
     * contractStatus is the only input that getContractStatusCN reads.
     */
    private int contractStatus;
    private String contractStatusCN;
    /**
     * 配送状态 0 未配送 1 配送中 2 已配送 3 已收件
     */
    private String deliveryStatus;
    /**
     * 身份证
     */
    private String idCardNumber;
    /**
     * 是否需要支付
     */
    private boolean neddPay;
    /**
     * paidPeriod 当前期数
     */
    private String paidPeriod;
    /**
     * 电话号码
     */
    private String phoneNumber;
    /**
     * 用户名称
     */
    private String userName;

    public String getAddress() {
        return address;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Parses through Double and then truncates toward zero, so "1" and "1.0" both give 1. A null
     * string makes Double.valueOf throw NullPointerException, and non-numeric text throws
     * NumberFormatException, because nothing here catches either.
     */
    public int getChangeBankCardStatus() {
        return (int) Double.valueOf(changeBankCardStatus).doubleValue();
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getContractCreateDatetime() {
        return contractCreateDatetime;
    }

    public String getContractEndDatetime() {
        return contractEndDatetime;
    }

    public int getContractId() {
        return contractId;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public int getContractStatus() {
        return contractStatus;
    }

    /**
     * result starts as null and stays null for any status without a case. For example, 1
     * (CREDIT_VERIFING_STATUS) falls to default, so the method returns null.
     */
    public String getContractStatusCN() {
        String result = null;
        switch (contractStatus) {
            case ContractsInfo.NEW_CONTRACT_STATUS:
                result = NEW_CONTRACT;
                break;
            case ContractsInfo.USER_DATA_FIRST_VERIFING_STATUS:
            case ContractsInfo.USER_DATA_REVERIFING_STATUS:
            // Statuses 2, 3 and 5 share the checking label. The number 5 is the value
            // ContractsInfo names NEW_CARD_PROCESSING_STATUS.
            case 5:
                result = CHECKING;
                break;
            case ContractsInfo.USER_DATA_SUPPLYING_STATUS:
                result = ADDING;
                break;
            // 6 and 7 have no named constant in ContractsInfo; they select the new-card and
            // waiting-payment labels.
            case 6:
                result = NEW_CARD_HANDLEING;
                break;
            case 7:
                result = WAITINGPAY;
                break;
            // The signed, staging, completed and stopped labels come from 11, 12, 21 and 31 in
            // that order.
            case ContractsInfo.SIGNED_STATUS:
                result = SIGN_CONTRACT;
                break;
            case ContractsInfo.STAGING_STATUS:
                result = PERIODING;
                break;
            case ContractsInfo.CONTRACT_DONE_STATUS:
                result = COMPLETE;
                break;
            case ContractsInfo.STOP_CONTRACT:
                result = STOP;
                break;
            default:
                break;
        }
        return result;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    /**
     * Keeps the last four characters after a fixed prefix, so "6222021234567890" yields the prefix
     * followed by "7890". Strings shorter than four characters give substring a negative index and
     * throw StringIndexOutOfBoundsException, and a null number throws NullPointerException.
     */
    public String getEndCardNumber() {
        /**
         * 银行卡尾号
         */
        return "尾号" + bankCardNumber.substring(bankCardNumber.length() - 4);
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public ContractSelectedModel getModel() {
        return model;
    }

    public ContractSelectedPackage getPackages() {
        return packages;
    }

    /**
     * Parses the same way as getChangeBankCardStatus: "3.0" gives 3, while null or non-numeric
     * text throws.
     */
    public int getPaidPeriod() {
        return (int) Double.valueOf(paidPeriod).doubleValue();
    }

    public String getPhoneAccountState() {
        return phoneAccountState;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Appends the last four ID characters in parentheses to the name, so name "A" with an ID
     * ending "1234" gives "A（身份证：尾号1234）". The ID number carries the same length and null limits
     * as getEndCardNumber, and a null name is concatenated as the text "null".
     */
    public String getUserInfo() {
        String idCard = "（身份证：尾号" + idCardNumber.substring(idCardNumber.length() - 4)
                + "）";
        return getUserName() + idCard;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the validation field, which is declared further down, after the getters.
     */
    public ContractRealnameProfileValidation getValidation() {
        return validation;
    }

    public boolean isNeddPay() {
        return neddPay;
    }

    /**
     * 合同资料校验
     */
    private ContractRealnameProfileValidation validation;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public void setBankLogoUrl(String bankLogoUrl) {
        this.bankLogoUrl = bankLogoUrl;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Stores the raw string without checking it. Parsing happens only in the getter, so bad text
     * fails when it is read, not here.
     */
    public void setChangeBankCardStatus(String changeBankCardStatus) {
        this.changeBankCardStatus = changeBankCardStatus;
    }


    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setContractCreateDatetime(String contractCreateDatetime) {
        this.contractCreateDatetime = contractCreateDatetime;
    }

    public void setContractEndDatetime(String contractEndDatetime) {
        this.contractEndDatetime = contractEndDatetime;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public void setContractStatus(int contractStatus) {
        this.contractStatus = contractStatus;
    }

    /**
     * The value stored here is not what getContractStatusCN returns; that getter derives its text
     * from contractStatus.
     */
    public void setContractStatusCN(String contractStatusCN) {
        this.contractStatusCN = contractStatusCN;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setModel(ContractSelectedModel model) {
        this.model = model;
    }

    public void setNeddPay(boolean neddPay) {
        this.neddPay = neddPay;
    }

    public void setPackages(ContractSelectedPackage packages) {
        this.packages = packages;
    }

    /**
     * Stores text that getPaidPeriod later parses as a number.
     */
    public void setPaidPeriod(String paidPeriod) {
        this.paidPeriod = paidPeriod;
    }

    public void setPhoneAccountState(String phoneAccountState) {
        this.phoneAccountState = phoneAccountState;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValidation(ContractRealnameProfileValidation validation) {
        this.validation = validation;
    }


}
