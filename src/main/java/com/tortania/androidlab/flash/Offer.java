/*
 * Holds one offer's id, source, validity and creation date as set by its setters; every field
 * stays null until set, and validity and the date are kept as plain strings.
 */
package com.tortania.androidlab.flash;

public class Offer {

	Integer id;

	String source;
	String validity;
	String createdDate;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public Integer getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getValidity() {
		return validity;
	}

	public String getCreatedDate() {
		return createdDate;
	}

}
