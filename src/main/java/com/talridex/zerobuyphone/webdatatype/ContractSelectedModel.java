/*
 * Phone chosen for a contract, held as four strings: brand, edition, model and thumbnail, each
 * with a getter and setter and no checks. ContractInfoData keeps one as its model field.
 * PhoneModel has the same four fields but only getters.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 合同选择的手机相关信息
 *
 *
 */
public class ContractSelectedModel {


    /**
     * 品牌
     */
    private String brand;
    /**
     * 版本
     */
    private String edition;
    /**
     * 型号
     */
    private String model;
    /**
     * 缩略图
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
