/*
 * Holds one DTH recharge plan as a mutable bean: a denomination id, a sub-type, an MRP and an
 * amount as Floats, benefit and validity text, the operating and local currency codes and the
 * operator name, each with a plain getter and setter and all null until set.
 */
package com.tortania.androidlab.flash;

public class DthTvPlan {

    private Integer denomId;
    private String rechrgeSubType;
    /**
     * Boxed Float, so an unset MRP or amount reads back as null rather than 0.
     */
    private Float mrp;
    private Float amount;
    private String benefit;
    /**
     * Validity and benefit stay strings, so any number inside them is not parsed here.
     */
    private String validity;
    private String operatingCurrency;
    private String localCurrency;
    private String operatorName;
    


    public Integer
    getDenomId() {
        return denomId;
    }

    public String getRechrgeSubType() {
        return rechrgeSubType;
    }

    public Float getMrp() {
        return mrp;
    }

    public Float getAmount() {
        return amount;
    }

    public String getBenefit() {
        return benefit;
    }

    public String getValidity() {
        return validity;
    }

    public String getOperatingCurrency() {
        return operatingCurrency;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public String getOperatorName() { return operatorName; }

    public void
    setDenomId(Integer id) {
        this.denomId = id;
    }

    public void setRechrgeSubType(String type) {
        this.rechrgeSubType = type;
    }

    public void setMrp(Float mrp) {
        this.mrp = mrp;
    }

    public void setAmount(Float amt) {
        this.amount = amt;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }


    public void setOperatingCurrency(String currency) {
        this.operatingCurrency = currency;
    }

    public void setLocalCurrency(String currency) {
        this.localCurrency = currency;
    }

    public void setOperatorName(String operatorName) { this.operatorName = operatorName; }

}
