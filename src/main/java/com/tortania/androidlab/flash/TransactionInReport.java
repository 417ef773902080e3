/*
 * Bean with only getters and setters and no constructor, so every field is null until set. The
 * numbers are boxed, so a value that was never set stays null rather than becoming 0.
 */
package com.tortania.androidlab.flash;

/**
 * Recharge transaction row of the transaction report and the transaction search.
 */
public class TransactionInReport {
    Integer id;
    String service;
    String operator;
    String country;
    String beneficiaryNumber;
    /**
     * Unboxing a null mrp or commission into a float throws NullPointerException, so readers must
     * check for null before doing arithmetic.
     */
    Float mrp;
    Float commission;
    /**
     * date is text, so any sorting or comparing works on the string, not on a time value.
     */
    String date;
    String currency;
    String status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBeneficiaryNumber() {
        return beneficiaryNumber;
    }

    public void setBeneficiaryNumber(String beneficiaryNumber) {
        this.beneficiaryNumber = beneficiaryNumber;
    }

    public Float getMrp() {
        return mrp;
    }

    public void setMrp(Float mrp) {
        this.mrp = mrp;
    }

    public Float getCommission() {
        return commission;
    }

    public void setCommission(Float commission) {
        this.commission = commission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
