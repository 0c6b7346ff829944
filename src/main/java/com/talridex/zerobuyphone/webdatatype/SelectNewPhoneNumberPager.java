package com.talridex.zerobuyphone.webdatatype;

/**
 * 自选号码列表的分页信息
 */
public class SelectNewPhoneNumberPager {
    /**
     * The pager object of the phoneNumbers reply. No caller reads it, so no field of it is kept;
     * the parser skips the reply's pager fields.
     */

}
