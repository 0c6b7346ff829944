/*
 * A plain holder for the service settings that ConfigParser reads from XML: REST endpoint, service
 * number, operator and business codes, secret key, recommend value and business user type. Every
 * field is a String with no default or validation, and stays null until its setter is called;
 * ConfigParser.parseConfig calls each setter exactly once.
 */
package com.talridex.zerobuyphone.utils;

public class ConfigInfo {

    /**
     * Filled from the rest_service_endpoint entry.
     */
    private String restServiceEndpoint;
    private String serviceNumber;
    private String operatorCode;
    private String bizCode;
    /**
     * Filled from the secret_key entry, held as plain text in memory.
     */
    private String secretKey;
    private String recommend;
    private String bizUserType;
    
    public String getBizCode() {
        return bizCode;
    }
    public String getBizUserType() {
        return bizUserType;
    }
    public String getOperatorCode() {
        return operatorCode;
    }
    public String getRecommend() {
        return recommend;
    }
    public String getRestServiceEndpoint() {
        return restServiceEndpoint;
    }
    public String getSecretKey() {
        return secretKey;
    }
    public String getServiceNumber() {
        return serviceNumber;
    }
    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }
    public void setBizUserType(String bizUserType) {
        this.bizUserType = bizUserType;
    }
    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }
    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
    public void setRestServiceEndpoint(String restServiceEndpoint) {
        this.restServiceEndpoint = restServiceEndpoint;
    }
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }    
    
}
