/*
 * Mutable bean for one plan with only getters and setters and no constructor, so every field is
 * null until its setter runs.
 */
package com.tortania.androidlab.flash;

/**
 * Scratch card plan: price in the operating currency (mrp) and value in the local currency.
 */
public class ScratchCardPlan {
    Integer id;
    /**
     * Boxed Float, so an unset price is returned as null, and unboxing it into a float throws
     * NullPointerException.
     */
    Float mrp;
    String benefits;
    /**
     * This is the value the buyer receives, in localCurrency, while mrp is in operatingCurrency,
     * so the two numbers cannot be compared without a conversion.
     */
    Float localAmount;
    String localCurrency;
    String operatingCurrency;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getMrp() {
        return mrp;
    }

    public void setMrp(Float mrp) {
        this.mrp = mrp;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public Float getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(Float localAmount) {
        this.localAmount = localAmount;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    public String getOperatingCurrency() {
        return operatingCurrency;
    }

    public void setOperatingCurrency(String operatingCurrency) {
        this.operatingCurrency = operatingCurrency;
    }
}
