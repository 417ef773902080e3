/*
 * Describes one gift card brand offered in a country: ids for the card and the country, the
 * country and brand names, an int logo that GiftCardGridAdapter passes to
 * ImageView.setImageResource, and a JSONArray of amounts. The constructor fills every field, and
 * setters allow later changes.
 */
package com.tortania.androidlab.flash;

import org.json.JSONArray;

public class GiftCard {

    private int id;
    private int country_ID;
    private String country_NAME;
    private String brand_NAME;
    private int logo;
    /**
     * The amounts array is stored and returned by reference, so changes made through
     * getAmount_LIST show up in this card.
     */
    private JSONArray amount_LIST;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCountry_ID() {
        return country_ID;
    }

    public void setCountry_ID(int country_ID) {
        this.country_ID = country_ID;
    }

    public String getCountry_NAME() {
        return country_NAME;
    }

    public void setCountry_NAME(String country_NAME) {
        this.country_NAME = country_NAME;
    }

    public String getBrand_NAME() {
        return brand_NAME;
    }

    public void setBrand_NAME(String brand_NAME) {
        this.brand_NAME = brand_NAME;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public JSONArray getAmount_LIST() {
        return amount_LIST;
    }

    public void setAmount_LIST(JSONArray amount_LIST) {
        this.amount_LIST = amount_LIST;
    }

    public GiftCard(int id, int country_ID, String country_NAME, String brand_NAME, int logo, JSONArray amount_LIST) {
        this.id = id;
        this.country_ID = country_ID;
        this.country_NAME = country_NAME;
        this.brand_NAME = brand_NAME;
        this.logo = logo;
        this.amount_LIST = amount_LIST;
    }
}
