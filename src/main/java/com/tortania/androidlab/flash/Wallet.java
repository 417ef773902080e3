/*
 * Holds a retailer's wallet figures as three boxed Float values that callers read and write
 * through plain getters and setters. Nothing here computes or checks them, so any of the three can
 * be null or negative. clone returns an Object that callers must cast back to Wallet.
 */
package com.tortania.androidlab.flash;

/**
 * Retailer wallet: balance, outstanding credit and credit limit. Values are boxed and null until
 * set.
 */
public class Wallet implements Cloneable {

    Float balance;
    Float outstandingBalance;
    Float creditLimit;

    public Wallet() {
    }

    /**
     * Stores the three values as given, nulls included. No check ties the balance, the outstanding
     * balance and the limit to one another.
     */
    public Wallet(Float balance, Float outstandingBalance, Float creditLimit) {
        this.balance = balance;
        this.outstandingBalance = outstandingBalance;
        this.creditLimit = creditLimit;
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

    public Float getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Float creditLimit) {
        this.creditLimit = creditLimit;
    }

    /**
     * Shallow copy; the Float fields are immutable, so the copy is independent of this wallet.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
