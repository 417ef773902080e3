/*
 * Immutable value for one purchasable amount: the constructor sets all four fields and only
 * getters follow. amount is an int, so a fractional amount cannot be held.
 */
package com.tortania.androidlab.flash;

/**
 * One gift card amount with the country and currency it is sold in.
 */
public class ProductAmount {
    int amount;
    String country;
    String currency;
    String abbreviation;

    public ProductAmount(int amount, String country, String currency, String abbreviation) {
        this.amount = amount;
        this.country = country;
        this.currency = currency;
        this.abbreviation = abbreviation;
    }

    public int getAmount() {
        return amount;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
