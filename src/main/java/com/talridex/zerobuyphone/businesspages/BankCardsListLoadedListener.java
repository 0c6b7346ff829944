/*
 * Callback BankCardListView fires once its last-index tile is added to the grid.
 */
package com.talridex.zerobuyphone.businesspages;

public interface BankCardsListLoadedListener {
    void OnBankCardListLoaded();
}
