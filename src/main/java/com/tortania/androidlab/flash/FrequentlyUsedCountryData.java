/*
 * Record of a country id, name and flag value, set once in the constructor and exposed only
 * through getters; the fields are package-private, so code in the same package can still change
 * them.
 */
package com.tortania.androidlab.flash;

public class FrequentlyUsedCountryData {
    Integer countryId;
    String countryName;
    Integer countryFlag;

    public FrequentlyUsedCountryData(Integer countryId, String countryName, Integer countryFlag) {
        this.countryId = countryId;
        this.countryName = countryName;
        this.countryFlag = countryFlag;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Integer getCountryFlag() {
        return countryFlag;
    }
}
