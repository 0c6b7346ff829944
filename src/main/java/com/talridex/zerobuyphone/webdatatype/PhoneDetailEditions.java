/*
 * One edition of a phone model: its id, stock count, market price and name, plus the list of
 * PhoneDetailPackages offered for it, all read-only through getters.
 */
package com.talridex.zerobuyphone.webdatatype;

import java.util.List;

public class PhoneDetailEditions {

    private int edId;
    private int inventory;
    private int marketPrice;
    private String name;
    private List<PhoneDetailPackages> packages;

    public int getEdId() {
        return edId;
    }

    public int getInventory() {
        return inventory;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public String getName() {
        return name;
    }

    public List<PhoneDetailPackages> getPackages() {
        return packages;
    }

}
