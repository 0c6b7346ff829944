/*
 * Plain holder for one row of the contract history list. ContractsHistoryFragment fills it from
 * the parsed contract data and HistoryContractAdapter reads it to draw the row.
 */
package com.talridex.zerobuyphone.contractshistory;

public class ContractInfo {
    /**
     * ContractsHistoryFragment stores the contract number here.
     */
    private String contractName;

    private String contractTime;

    private String phoneInfo;

    /**
     * Status text shown in the row as it is.
     */
    private String contractStatusCN;

    /**
     * Numeric status code; HistoryContractAdapter draws the status text in red when it is 31.
     */
    private int contractStatus;

    public ContractInfo() {
    }

    public ContractInfo(String contractName, String contractTime, String phoneInfo,
            String contractStatusCN, int contractStatus) {
        this.contractStatusCN = contractStatusCN;
        this.contractName = contractName;
        this.contractStatus = contractStatus;
        this.contractTime = contractTime;
        this.phoneInfo = phoneInfo;
    }

    public String getContractName() {
        return contractName;
    }

    public int getContractStatus() {
        return contractStatus;
    }

    public String getContractStatusCN() {
        return contractStatusCN;
    }

    public String getContractTime() {
        return contractTime;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public void setContractStatus(int contractStatus) {
        this.contractStatus = contractStatus;
    }

    public void setContractStatusCN(String contractStatusCN) {
        this.contractStatusCN = contractStatusCN;
    }

    public void setContractTime(String contractTime) {
        this.contractTime = contractTime;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

}
