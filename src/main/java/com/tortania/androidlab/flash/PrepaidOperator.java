package com.tortania.androidlab.flash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepaid operator with its country, its circle list and the circle currently chosen.
 */
public class PrepaidOperator implements Parcelable {
	 
	/**
	 * id of this operator
	 */
	Integer operatorId;
	
	/**
	 * Name of operator
	 */
	String name;
	
	/**
	 * country of this operator
	 */
	Country country;
	
	/**
	 * List of Circles of  this operator
	 */
	List<PrepaidCircle> circleList;
	
	PrepaidCircle currentCircle;
	/**
	 * Constructor for PrepaidOperator
	 */
	public PrepaidOperator(Integer operatorId, String name, Country country){
		this.operatorId = operatorId;
		this.name = name;
		this.country = country;
	}
	public PrepaidOperator(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Getter for operator id
	 * @return operator id
	 */
	public Integer getId(){
		return operatorId;
	}
	
	/**
	 * Getter for operator name
	 * @return operator name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Getter for country
	 * @return country 
	 */
	public Country getCountry(){
		return country;
	}
	
	public void setCircleList(List<PrepaidCircle> list){
		// Copies into a new list, so later changes to the caller's list are not seen. A null list
		// throws NullPointerException.
		circleList = new ArrayList<PrepaidCircle>();
		circleList.addAll(list);
		
	}
	/**
	 * Getter for circleList
	 * @return list of circles
	 */
	public List<PrepaidCircle> getCircleList(){
		return circleList;
	}
	
	public void setCurrentCircle(PrepaidCircle circle){
		currentCircle = circle;
	}
	public PrepaidCircle getCurrentCircle(){
		return currentCircle;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id, name, country and current circle are written in the order readFromParcel reads them,
		// and circleList is not parcelled. writeInt unboxes operatorId, so it must be non-null. The
		// circle parcels its operator, this one, so that copy is written without its circle.
		dest.writeInt(operatorId);
		dest.writeString(name);
		dest.writeParcelable(country, flags);
		PrepaidCircle circle = currentCircle;
		currentCircle = null;
		dest.writeParcelable(circle, flags);
		currentCircle = circle;
		
	}
	
	public static final Parcelable.Creator CREATOR
    = new Parcelable.Creator() {
			public PrepaidOperator createFromParcel(Parcel in) {
			    return new PrepaidOperator(in);
			}
			
			public PrepaidOperator[] newArray(int size) {
			    return new PrepaidOperator[size];
			}
	};
	private void readFromParcel(Parcel in) {

		operatorId = in.readInt();
		name = in.readString();
		country = in.readParcelable(Country.class.getClassLoader());
		currentCircle = in.readParcelable(PrepaidCircle.class.getClassLoader());
		

	}


}
