/*
 * Carries one number-segment string from the phoneNumberSegments list response.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 号码段
 */
public class Segment {
    private String segment;

    public String getSegment() {
        return segment;
    }

}
