/*
 * Summary of one phone model in a list: brand, id, name, tagline and thumbnail, each with a plain
 * getter and setter. It carries the same fields as PhoneDetailDataType except intro, parameters,
 * pictures and editions, and there is no parsing or validation.
 */
package com.talridex.zerobuyphone.webdatatype;

public class PhoneListModelsType {
    private String brand;
    private int modelId;
    private String modelName;
    private String tagline;
    private String thumbnail;

    public String getBrand() {
        return brand;
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTagline() {
        return tagline;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


}
