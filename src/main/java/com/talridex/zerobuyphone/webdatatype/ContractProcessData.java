/*
 * Holds one step of a contract's process, a description and its datetime string, with plain
 * accessors. The fields are package-private, so classes in this package can also set them
 * directly.
 */
package com.talridex.zerobuyphone.webdatatype;

public class ContractProcessData {
    String description;
    String processDatetime;

    public String getDescription() {
        return description;
    }

    public String getProcessDatetime() {
        return processDatetime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProcessDatetime(String processDatetime) {
        this.processDatetime = processDatetime;
    }
}
