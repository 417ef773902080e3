/*
 * Record of one complaint. The constructor sets all five fields and only getters are offered, but
 * the fields are package-visible and can still be assigned from this package.
 */
package com.tortania.androidlab.flash;

/**
 * One complaint posted by the retailer. date is already formatted for display.
 */
public class Complaint {
    String id;
    String type;
    String message;
    String date;
    String status;

    public Complaint(String id, String type, String message, String date, String status) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.date = date;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
