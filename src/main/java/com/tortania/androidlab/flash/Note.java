/*
 * Immutable holder for one notification row. Only message, date and status have getters, so id and
 * title can be reached only through the package-private fields from the same package.
 */
package com.tortania.androidlab.flash;

/**
 * One notification row. status is "UNREAD" or "READ"; date is already formatted for display.
 */
public class Note {
    Integer id;
    String title;
    String message;
    String date;
    String status;

    public Note(Integer id, String title, String message, String date, String status) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
        this.status = status;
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
