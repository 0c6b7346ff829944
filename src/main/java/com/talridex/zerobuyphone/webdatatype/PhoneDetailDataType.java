/*
 * Detail view of one phone model: brand, name, id, intro, parameter text, tagline, thumbnail, a
 * list of picture URLs and a list of PhoneDetailEditions, each edition carrying its own
 * PhoneDetailPackages. All fields are read-only through getters and can only be filled
 * reflectively. The lists are returned as stored, without copying.
 */
package com.talridex.zerobuyphone.webdatatype;

import java.util.List;

public class PhoneDetailDataType {
    private String brand;
    private List<PhoneDetailEditions> editions;
    private String intro;
    private int modelId;
    private String modelName;
    private String modelParameter;
    private List<PhoneDetailPicturesUrl> pictures;
    private String tagline;
    private String thumbnail;

    public String getBrand() {
        return brand;
    }

    public List<PhoneDetailEditions> getEditions() {
        return editions;
    }

    public String getIntro() {
        return intro;
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelParameter() {
        return modelParameter;
    }

    public List<PhoneDetailPicturesUrl> getPictures() {
        return pictures;
    }

    public String getTagline() {
        return tagline;
    }

    public String getThumbnail() {
        return thumbnail;
    }


}
