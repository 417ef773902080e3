/*
 * Holds one prepaid plan's id, type, MRP, recharge amount, benefits, validity, talktime and data
 * allowance, filled by a constructor or by setters.
 */
package com.tortania.androidlab.flash;

public class PrepaidPlan {

	Float talktime;
	Integer dataMB;
	String benefits;
	Float MRP;
	Float rechargeAmount;
	Integer planId;
	String type;
	Integer validity;

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMRP(Float MRP) {
		this.MRP = MRP;
	}

	public void setRechargeAmount(Float rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public void setBenefits(String benefits) {
		this.benefits = benefits;
	}

	public void setValidity(Integer validity) {
		this.validity = validity;
	}

	public void setTalktime(Float talktime) {
		this.talktime = talktime;
	}

	public void setDataMB(Integer dataMB) {
		this.dataMB = dataMB;
	}

	/**
	 * The no-argument constructor gives talktime 0, benefits an empty string and dataMB 0, so
	 * those getters return a value at once; id, type, MRP, recharge amount and validity stay null
	 * until set.
	 */
	public PrepaidPlan() {
		this.talktime = new Float(0);
		this.benefits = "";
		this.dataMB = new Integer(0);
	}

	/**
	 * Every field is taken as passed, with none of the no-argument defaults, so a null talktime,
	 * benefits or dataMB stays null.
	 */
	public PrepaidPlan(Integer planId, String type, Float MRP,
			Float rechargeAmount, String benefits, Integer validity,
			Float talktime, Integer dataMB) {
		this.planId = planId;
		this.type = type;
		this.MRP = MRP;
		this.rechargeAmount = rechargeAmount;
		this.benefits = benefits;
		this.validity = validity;
		this.talktime = talktime;
		this.dataMB = dataMB;
	}

	/**
	 * 
	 * @return benefits of plan
	 */
	public String getBenefits() {
		return benefits;
	}

	/**
	 * 
	 * @return MRP of plan
	 */
	public Float getMRP() {
		return MRP;
	}

	/**
	 * 
	 * @return rechargeAmount of plan
	 */
	public Float getRechargeAmount() {
		return rechargeAmount;
	}

	/**
	 * 
	 * @return talktime of plan
	 */
	public Float getTalktime() {
		return talktime;
	}

	/**
	 * 
	 * @return dataMB of plan
	 */
	public Integer getDataMB() {
		return dataMB;
	}

	/**
	 * 
	 * @return Id of plan
	 */
	public Integer getId() {
		// Returns the same planId field as getPlanId.
		return planId;
	}

	/**
	 * 
	 * @return validity of plan
	 */
	public Integer getValidity() {
		return validity;
	}

	/**
	 * 
	 * @return type of plan
	 */
	public String getType() {
		return type;
	}
}
