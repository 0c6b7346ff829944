/*
 * Ad banner entry with its id, type, model id, page URL, picture URL and title stored as strings.
 * getAdsType and getModeId parse their strings into ints when read; the other getters return the
 * stored text.
 */
package com.talridex.zerobuyphone.webdatatype;

public class PhoneAdsImageData {
    private String adsId;
    private String adsType;
    private String modeId;
    private String pageUrl;
    private String pictureUrl;
    private String title;

    public String getAdsId() {
        return adsId;
    }

    /**
     * Parses through Double and then truncates, so "2.0" gives 2. Null or non-numeric text throws
     * because nothing catches the exception, and getModeId below works the same way.
     */
    public int getAdsType() {
        return (int) Double.valueOf(adsType).doubleValue();
    }

    public int getModeId() {
        return (int) Double.valueOf(modeId).doubleValue();
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public void setAdsType(String adsType) {
        this.adsType = adsType;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
