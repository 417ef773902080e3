/*
 * Holds one service's sales figures: the service name, a count, the MRP and the commission; all
 * four stay null until their setters are called.
 */
package com.tortania.androidlab.flash;

public class Sales {

	private String service;
	private Integer count;
	private Float mrp;
	private Float commission;
	
	
	public String getService() {
		return service;
	}
	public Integer getCount() {
		return count;
	}
	public Float getMrp() {
		return mrp;
	}
	public Float getCommission() {
		return commission;
	}
	public void setService(String service) {
		this.service = service;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public void setMrp(Float mrp) {
		this.mrp = mrp;
	}
	public void setCommission(Float commission) {
		this.commission = commission;
	}
}
