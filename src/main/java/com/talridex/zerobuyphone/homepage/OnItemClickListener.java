/*
 * Callback for a click on a position in the given phone model list.
 */
package com.talridex.zerobuyphone.homepage;

import com.talridex.zerobuyphone.webdatatype.PhoneListModelsType;

import java.util.List;

public interface OnItemClickListener {
    void OnItemClick(int index, List<PhoneListModelsType> models);
}
