/*
 * Immutable brand entry. VoucherGridAdapter passes path straight to setImageResource, and id is
 * separate from the brand's grid position.
 */
package com.tortania.androidlab.flash;

/**
 * Gift voucher brand; path is the drawable resource id of its logo.
 */
public class Voucher {
    int id;
    String name;
    int path;

    public Voucher(int id, String name, int path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPath() {
        return path;
    }
}
