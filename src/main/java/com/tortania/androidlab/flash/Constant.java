/*
 * Shared fixed values read by other classes: the complaint categories in the order they are listed
 * and the numeric ids of two operators.
 */
package com.tortania.androidlab.flash;

/**
 * App-wide constants.
 */
public class Constant {

    /**
     * Complaint categories offered in the complaint form and sent as complaintType.
     */
    public static final String[] COMPLAINT_TYPE = {"Recharge", "Wallet", "Account", "Other"};

    /**
     * Operator ids of the UAE operators Du and Etisalat.
     */
    public static final int DU_ID = 90;
    public static final int ETISALAT_ID = 91;
}
