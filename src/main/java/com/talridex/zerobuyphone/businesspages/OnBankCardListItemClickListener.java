package com.talridex.zerobuyphone.businesspages;

/**
 * Called when a bank item of BankCardListView is tapped. position is the bank's index in the
 * list, selected is false when the tap deselected the item.
 */
public interface OnBankCardListItemClickListener {
    void onListItemClick(int position, boolean selected);
}
