/*
 * Pairs an electricity operator's numeric id with its display name in a mutable bean whose fields
 * start null.
 */
package com.tortania.androidlab.flash;

public class ElectricityBoard {
    Integer operatorId;
    String name;

    public Integer getOperatorId() {
        return operatorId;
    }

    public String getName() {
        return name;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public void setName(String name) {
        this.name = name;
    }

}
