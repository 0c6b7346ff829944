/*
 * Phone model that the server returns as the user's selection: brand, edition, model and
 * thumbnail, read-only through getters. ContractsInfo holds one as selectedModel, and the
 * thumbnail getter is spelled getThumbNail.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 服务器返回的 用户选择机型类型
 *
 *
 */
public class PhoneModel {
    /**
     * 品牌
     */
    private String brand;
    /**
     * 版本
     */
    private String edition;
    private String model;
    /**
     * 图片
     */
    private String thumbnail;


    public String getBrand() {
        return brand;
    }

    public String getEdition() {
        return edition;
    }

    public String getModel() {
        return model;
    }

    public String getThumbNail() {
        return thumbnail;
    }

}
