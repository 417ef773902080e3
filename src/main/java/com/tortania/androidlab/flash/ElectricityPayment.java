/*
 * Carries the details of one electricity bill payment: operator id and name, recipient number,
 * beneficiary, MRP and bill amount with their currencies, and an id. Fields are package-private
 * with getters and setters, and all start null.
 */
package com.tortania.androidlab.flash;

public class ElectricityPayment {
    Integer operatorId;
    String recepientNumber;
    String beneficiary;
    String operatorName;
    Float mrp;
    String operatingCurrency;
    Float billAmount;
    String localCurrency;
    /**
     * id is a String, unlike the Integer operatorId, and it is the only field whose getter
     * substitutes a default.
     */
    String id;

    public Integer getOperatorId() {
        return operatorId;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Float getMrp() {
        return mrp;
    }

    public String getOperatingCurrency() {
        return operatingCurrency;
    }

    public Float getBillAmount() {
        return billAmount;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }
    /**
     * A null id reads back as "-", so getId never returns null, even before setId runs; an id set
     * to "" is returned as is.
     */
    public String getId() {
        return id==null ? "-":id;
    }

    public void setId(String id) {
        this.id = id;
    }



    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public String
    getRecepientNumber() {
        return recepientNumber;
    }

    public void setRecepientNumber(String recepientNumber) {
        this.recepientNumber = recepientNumber;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setMrp(Float mrp) {
        this.mrp = mrp;
    }

    public void setOperatingCurrency(String operatingCurrency) {
        this.operatingCurrency = operatingCurrency;
    }

    public void setBillAmount(Float billAmount) {
        this.billAmount = billAmount;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }



}
