/*
 * Holds a card's bin string, along with integer codes 1, 2 and 3 naming stripe, chip and combined
 * cards.
 */
package com.talridex.zerobuyphone.webdatatype;

public class BankCardInfo {
    public static final int MAGNETIC_STRIPE_CARD = 1; //磁条卡
    public static final int CHIP_CARD = 2; //芯片卡
    public static final int MAGNETIC_CHIP_CARD = 3; //复合卡
    private String bin;

    public String getBin() {
        return bin;
    }
}
