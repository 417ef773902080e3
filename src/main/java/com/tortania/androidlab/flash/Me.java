/*
 * Models the signed-in user's profile: distributor code, names, contact, shop and identity fields,
 * a Country and a Wallet, plus a map of commission rates keyed by service name. There are four
 * constructors: an empty one, a name-only one, a full one and a shop-with-wallet one. The three
 * that take a name copy it into both name and firstName, and every one of them starts an empty
 * insertion-ordered rate map. The full and shop constructors store clones of the Country and
 * Wallet passed in, while setCountry and setWallet store the objects given.
 */
package com.tortania.androidlab.flash;

import java.util.LinkedHashMap;
import java.util.Map;

public class Me {

    private String distributorCode;
    private String name;
    private String gender;
    private String M2MId;
    private String proofGiven;
    /**
     * isTabletUser is held as a String, not a boolean, so its value is whatever text the caller
     * stores.
     */
    private String isTabletUser;
    private String nearbyLandmark;
    private String firstName;
    private String lastName;
    private String userType;
    private String emailId;
    private String nationality;
    private String emiratesId;
    private String printTitle;
    private String shopName;
    private String shopAddress;
    private String phoneMobile;
    private String phoneLandline;
    private Country country;
    private Wallet wallet;

    private String isSIMGiven;

    /**
     * isProofGiven and proofGiven are separate fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    private String isProofGiven;

    public String getIsSIMGiven() {
        return isSIMGiven;
    }

    public void setIsSIMGiven(String isSIMGiven) {
        this.isSIMGiven = isSIMGiven;
    }

    public String getIsProofGiven() {
        return isProofGiven;
    }

    public void setIsProofGiven(String isProofGiven) {
        this.isProofGiven = isProofGiven;
    }

    public String getTabletId() {
        return tabletId;
    }

    public void setTabletId(String tabletId) {
        this.tabletId = tabletId;
    }

    private String tabletId;


    public Me() {

        // Only the rate map is created; every other field stays null until a setter runs.
        this.commissionRates = new LinkedHashMap<String, Float>();
    }

    public Me(String distributorCode, String name) {

        this.distributorCode = distributorCode;
        this.name = name;
        // firstName mirrors name and lastName is cleared, so the whole name passed in ends up in
        // firstName.
        firstName = name;
        lastName = null;
        userType = null;
        emailId = null;
        nationality = null;
        emiratesId = null;
        printTitle = null;
        shopName = null;
        shopAddress = null;
        phoneMobile = null;
        phoneLandline = null;
        country = null;
        wallet = null;
        commissionRates = new LinkedHashMap<String, Float>();
    }

    public Me(String distributorCode, String name, String userType, String emailId, String nationality, String emiratesId, String printTitle, String shopName, String shopAddress, String phoneMobile, String phoneLandline, Country country, Wallet wallet) {

        try {
            this.distributorCode = distributorCode;
            this.firstName = name;
            this.name = name;
            this.lastName = null;
            this.userType = userType;
            this.emailId = emailId;
            this.nationality = nationality;
            this.emiratesId = emiratesId;
            this.printTitle = printTitle;
            this.shopName = shopName;
            this.shopAddress = shopAddress;
            this.phoneMobile = phoneMobile;
            this.phoneLandline = phoneLandline;
            // Clones are stored rather than the caller's objects. A CloneNotSupportedException
            // from either clone is swallowed, and if Country's clone throws, wallet is left null.
            this.country = (Country) country.clone();
            this.wallet = (Wallet) wallet.clone();
        } catch (CloneNotSupportedException e) {
        }
        // The map is created outside the try, so it exists even when a clone throws.
        commissionRates = new LinkedHashMap<String, Float>();
    }

    public Me(String distributorCode, String name, String shopName, Wallet wallet) {

        try {
            this.distributorCode = distributorCode;
            this.name = name;
            this.firstName = name;
            this.lastName = null;
            this.shopName = shopName;
            // Only the wallet is cloned in this form; country is set to null.
            this.wallet = (Wallet) wallet.clone();
            userType = null;
            emailId = null;
            nationality = null;
            emiratesId = null;
            printTitle = null;
            shopAddress = null;
            phoneMobile = null;
            phoneLandline = null;
            country = null;
        } catch (CloneNotSupportedException e) {
        }
        commissionRates = new LinkedHashMap<String, Float>();
    }

    /**
     * The map is public and mutable, so callers may change it directly or through
     * addCommissionRate; LinkedHashMap keeps the rates in insertion order.
     */
    public Map<String, Float> commissionRates;


    public void addCommissionRate(String serviceName, Float rate) {
        // A repeated serviceName overwrites the earlier rate but keeps its original place in
        // iteration order; LinkedHashMap also accepts a null key or rate.
        commissionRates.put(serviceName, rate);
    }

    public Map<String, Float> getCommissionRates() {
        // Returns the live map, so changes the caller makes show up in this profile.
        return commissionRates;
    }

    public Float getCommissionRate(String serviceName) {
        // Returns the stored rate, or null when the service has no entry or was stored with a null
        // rate; e.g. after addCommissionRate("airtime", 2.5f), getCommissionRate("airtime") gives
        // 2.5 and getCommissionRate("dth") gives null.
        return commissionRates.get(serviceName) != null ? commissionRates.get(serviceName) : null;
    }

    public String
    getName() {
        return name;
    }

    /**
     * setName does not touch firstName, so the two can diverge after construction.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getM2MId() {
        return M2MId;
    }

    public void setM2MId(String m2MId) {
        M2MId = m2MId;
    }

    public String getProofGiven() {
        return proofGiven;
    }

    public void setProofGiven(String proofGiven) {
        this.proofGiven = proofGiven;
    }

    public String getIsTabletUser() {
        return isTabletUser;
    }

    public void setIsTabletUser(String isTabletUser) {
        this.isTabletUser = isTabletUser;
    }

    public String getNearbyLandmark() {
        return nearbyLandmark;
    }

    public void setNearbyLandmark(String nearbyLandmark) {
        this.nearbyLandmark = nearbyLandmark;
    }

    public void setDistributorCode(String distributorCode) {
        this.distributorCode = distributorCode;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setEmiratesId(String emiratesId) {
        this.emiratesId = emiratesId;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public void setPhoneLandline(String phoneLandline) {
        this.phoneLandline = phoneLandline;
    }

    public Country
    getCountry() {
        return country;
    }

    public Wallet
    getWallet() {
        return wallet;
    }

    public void setCountry(Country country) {
        // Unlike the constructors, these setters keep the caller's object rather than a clone.
        this.country = country;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDistributorCode() {
        return distributorCode;
    }

    public String getUserType() {
        return userType;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getNationality() {
        return nationality;
    }

    public String getEmiratesId() {
        return emiratesId;
    }

    public String getPrintTitle() {
        return printTitle;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public String getPhoneLandline() {
        return phoneLandline;
    }

    /**
     * country() and wallet() return the same fields as getCountry() and getWallet().
     */
    public Country country() {
        return country;
    }

    public Wallet wallet() {
        return wallet;
    }

}
