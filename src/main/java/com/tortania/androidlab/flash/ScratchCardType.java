/*
 * Holds only a name, which is null until setName is called.
 */
package com.tortania.androidlab.flash;

/**
 * Scratch card type (operator) offered for sale.
 */
public class ScratchCardType {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
