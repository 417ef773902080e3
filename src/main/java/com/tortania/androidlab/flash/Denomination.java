/*
 * Immutable pair of display strings, value and price, fixed in the constructor and shown by
 * DenominationListAdapter.
 */
package com.tortania.androidlab.flash;

/**
 * One voucher denomination: its value and the price it sells for, both display text.
 */
public class Denomination {
    String value;
    String price;

    public Denomination(String value, String price) {
        this.value = value;
        this.price = price;
    }

    public String getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }
}
