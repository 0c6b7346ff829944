/*
 * Target width, height, quality and encoding type for a picture. The three-argument constructor
 * sets the encoding to ENCODE_TYPE_JPG, the only encoding constant defined. The public fields can
 * be changed after construction.
 */
package com.talridex.zerobuyphone.utils;

public class PictureAttr {
    public static final int ENCODE_TYPE_JPG = 1;

    public int targetWidth;
    public int targetHeight;
    public int quality;
    public int encodeType;

    public PictureAttr(int targetWidth, int targetHeight, int quality) {
        this(targetWidth, targetHeight, quality, ENCODE_TYPE_JPG);
    }

    public PictureAttr(int targetWidth, int targetHeight,
            int quality, int encodeType) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.quality = quality;
        this.encodeType = encodeType;
    }
}
