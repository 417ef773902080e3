/*
 * Value object for one country. It is built either fully by the eight-argument constructor or in
 * short form for the sign-up spinner, and it travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same nine fields in the same order. A
 * field added to one must be added to the other at the same position, or every later field is read
 * into the wrong slot. customerCareContact is set only through its setter but still travels
 * through the parcel.
 */
package com.tortania.androidlab.flash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Country the retailer operates in or sells to. flag is a drawable resource id (0 when none),
 * extension the international dialling code and numberLength the national number length.
 */
public class Country implements Parcelable, Cloneable {

    Integer id;
    String name;
    int flag;
    String abbreviation;
    String currency;
    String currencyAbbreviation;
    Integer extension;
    Integer numberLength;
    String customerCareContact;

    /**
     * Sets every field except customerCareContact, which stays null until setCustomerCareContact
     * is called.
     */
    public Country(Integer id, String name, int flag, String abbreviation, String currency, String currencyAbbreviation, Integer extension, Integer numberLength) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.abbreviation = abbreviation;
        this.currency = currency;
        this.currencyAbbreviation = currencyAbbreviation;
        this.extension = extension;
        this.numberLength = numberLength;
    }

    /**
     * Short form used by the sign-up spinner: code (e.g. "+971") is what getAbbreviation returns,
     * currency the currency abbreviation. id, extension and numberLength stay null.
     */
    public Country(String name, String code, String currency) {
        this.name = name;
        this.abbreviation = code;
        this.currencyAbbreviation = currency;
    }

    /**
     * Rebuilds a Country from a parcel written by writeToParcel. A Parcel holds values in sequence
     * with no names, so the reads must follow the write order exactly. Swapping two readString
     * calls here would silently swap, for example, name and abbreviation.
     */
    public Country(Parcel in) {
        // readValue returns a boxed Integer or null, matching writeValue. An id left null by the
        // short constructor therefore comes back null rather than 0.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        // flag is a primitive, so it is read with readInt. A short-form Country holds 0 here and
        // returns 0.
        flag = in.readInt();
        abbreviation = in.readString();
        currency = in.readString();
        currencyAbbreviation = in.readString();
        extension = (Integer) in.readValue(Integer.class.getClassLoader());
        numberLength = (Integer) in.readValue(Integer.class.getClassLoader());
        customerCareContact = in.readString();
    }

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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public void setCurrencyAbbreviation(String currencyAbbreviation) {
        this.currencyAbbreviation = currencyAbbreviation;
    }

    public Integer getExtension() {
        return extension;
    }

    public void setExtension(Integer extension) {
        this.extension = extension;
    }

    public Integer getNumberLength() {
        return numberLength;
    }

    public void setNumberLength(Integer numberLength) {
        this.numberLength = numberLength;
    }

    public void setCustomerCareContact(String customerCareContact) {
        this.customerCareContact = customerCareContact;
    }

    /**
     * Shallow copy; every field is immutable, so the copy is independent of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone does not actually throw here despite the
        // declared exception.
        return super.clone();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as Country(Parcel). Boxed fields go through writeValue, so null survives.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(flag);
        dest.writeString(abbreviation);
        dest.writeString(currency);
        dest.writeString(currencyAbbreviation);
        dest.writeValue(extension);
        dest.writeValue(numberLength);
        dest.writeString(customerCareContact);
    }

    /**
     * Lets Android rebuild Country objects and arrays from a Parcel; each object goes through the
     * Parcel constructor above.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
