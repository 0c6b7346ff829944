/*
 * Holds one page of selectable phone numbers plus its pager object, both read-only through
 * getters.
 */
package com.talridex.zerobuyphone.webdatatype;

import java.util.List;

public class NewPhoneNumbers {
    private List<SelectNewPhoneNumber> numbers;
    private SelectNewPhoneNumberPager pager;

    public List<SelectNewPhoneNumber> getNumbers() {
        return numbers;
    }

    public SelectNewPhoneNumberPager getPager() {
        return pager;
    }

}
