/*
 * Mutable holder for one landline bill payment: account, beneficiary and recipient number, amount
 * and MRP with their local and operating currencies, and an id. Each field is set through its own
 * setter with no checks, so any field may stay null until a caller fills it, and only getId
 * replaces null with a value.
 */
package com.tortania.androidlab.flash;

/**
 * Holder for one BSNL landline bill payment.
 */
public class BsnlPayment {
    String accountNumber;
    String beneficiary;
    String recipientNumber;
    /**
     * Boxed, so amount and mrp are null until set.
     */
    Float amount;
    String localCurrency;
    Float mrp;
    String operatingCurrency;
    String id;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getRecipientNumber() {
        return recipientNumber;
    }

    public void setRecipientNumber(String recipientNumber) {
        this.recipientNumber = recipientNumber;
    }

    /**
     * Returns the boxed value as stored. Unboxing it to a float before setAmount has been called
     * throws NullPointerException.
     */
    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    public Float getMrp() {
        return mrp;
    }

    public void setMrp(Float mrp) {
        this.mrp = mrp;
    }

    public String getOperatingCurrency() {
        return operatingCurrency;
    }

    public void setOperatingCurrency(String operatingCurrency) {
        this.operatingCurrency = operatingCurrency;
    }

    /**
     * Never returns null. An unset id reads as the literal "-", so it can be displayed directly
     * (and callers compare against that literal).
     */
    public String getId() {
        // A set id is returned unchanged, even one that is itself "-". In that case an unset id
        // and an id set to "-" read the same.
        return id == null ? "-" : id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
