/*
 * Wraps a single picture URL in a package-private field that is read through its getter.
 */
package com.talridex.zerobuyphone.webdatatype;

public class PhoneDetailPicturesUrl {
    String url;

    public String getUrl() {
        return url;
    }
}
