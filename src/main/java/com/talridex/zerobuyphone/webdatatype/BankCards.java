/*
 * Groups one bank's logo URL and name with its list of BankCardInfo entries. With no setters or
 * constructor, the private fields can only be filled reflectively.
 */
package com.talridex.zerobuyphone.webdatatype;

import java.util.List;

public class BankCards {
    private String bankLogoUrl;
    private String bankName;
    private List<BankCardInfo> creditCards;

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public List<BankCardInfo> getCreditCards() {
        return creditCards;
    }

}
