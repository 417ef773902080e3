/*
 * Mutable holder for a DTH operator's id and name, both null until their setters are called.
 */
package com.tortania.androidlab.flash;

/**
 * DTH television operator.
 */
public class DthTvOperator {
    Integer id;
    String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
