package com.talridex.zerobuyphone.webdatatype;

/**
 * 手机品牌
 */
public class BrandData {
    /**
     * Filled from the brands response. The brand filter sends brandId, and 0 there means all
     * brands, so a real brand is expected to have a nonzero id.
     */
    private int brandId;
    private String brandName;

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

}
