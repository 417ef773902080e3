/*
 * Mutable holder for one customer found by search: code, name, email and contact. All are strings
 * set through setters and stay null until set.
 */
package com.tortania.androidlab.flash;

/**
 * Consumer wallet customer found by the customer search.
 */
public class Customer {
    String code;
    String name;
    String email;
    String contact;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
