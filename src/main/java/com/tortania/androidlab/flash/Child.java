package com.tortania.androidlab.flash;

/**
 * Child distributor listed in the critical balance report.
 */
public class Child {
    /**
     * Plain holder for one child distributor row: name, distributor code, balance and outstanding
     * balance, each set through its own setter. Both balances are boxed Floats, so each reads null
     * until set, and unboxing it then throws NullPointerException.
     */
    String name;
    String distributorCode;
    Float balance;
    Float outstandingBalance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistributorCode() {
        return distributorCode;
    }

    public void setDistributorCode(String distributorCode) {
        this.distributorCode = distributorCode;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public Float getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(Float outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }
}
