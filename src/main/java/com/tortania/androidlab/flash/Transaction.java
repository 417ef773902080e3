/*
 * Mutable record of one wallet movement, with a full constructor and an empty one. After the empty
 * constructor every field is null until its setter runs.
 */
package com.tortania.androidlab.flash;

/**
 * Wallet transaction (wallet statement and purchase report row). type is "Credit" or "Debit".
 */
public class Transaction {
    String narration;
    String mode;
    String date;
    /**
     * Boxed Float, so amount may be null, and unboxing a null amount for arithmetic throws
     * NullPointerException.
     */
    Float amount;
    /**
     * id is text here, unlike the Integer ids of TransactionInReport and Note.
     */
    String id;
    /**
     * Currency of amount for this row, carried per transaction rather than taken from the session.
     */
    String currency;
    String type;

    public Transaction() {
    }

    public Transaction(String narration, String mode, String date, Float amount, String id, String currency, String type) {
        this.narration = narration;
        this.mode = mode;
        this.date = date;
        this.amount = amount;
        this.id = id;
        this.currency = currency;
        this.type = type;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
