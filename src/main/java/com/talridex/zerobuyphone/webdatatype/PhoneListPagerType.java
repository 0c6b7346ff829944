package com.talridex.zerobuyphone.webdatatype;

/**
 * 机型列表的分页信息
 */
public class PhoneListPagerType {
    /**
     * The pager object of the phoneModels reply. It is only stored (HomePageDataUtils.setPager)
     * and never read, so no field of it is kept; the parser skips the reply's pager fields.
     */

}
