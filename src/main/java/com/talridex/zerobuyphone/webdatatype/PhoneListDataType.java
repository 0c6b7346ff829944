/*
 * One page of the phone list: the models on it and a pager object, each with a getter and setter.
 * The list is stored and returned as given, without copying.
 */
package com.talridex.zerobuyphone.webdatatype;

import java.util.List;

public class PhoneListDataType {
    private List<PhoneListModelsType> models;
    private PhoneListPagerType pager;

    public List<PhoneListModelsType> getModels() {
        return models;
    }

    public PhoneListPagerType getPager() {
        return pager;
    }

    public void setModels(List<PhoneListModelsType> models) {
        this.models = models;
    }

    public void setPager(PhoneListPagerType pager) {
        this.pager = pager;
    }


}
