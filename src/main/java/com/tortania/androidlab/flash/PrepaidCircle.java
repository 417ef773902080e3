package com.tortania.androidlab.flash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Circle of a prepaid operator, passed through a Parcel together with its operator.
 */
public class PrepaidCircle implements Parcelable {

	 
	/**
	 * id of the circle of this operator
	 */
	Integer circleId;
	
	/**
	 * Name of the circle of this operator
	 */
	String name;
	
	/**
	 * Prepaid Operator of this circle
	 */
	PrepaidOperator operator;

	
	/**
	 * Constructor for PrepaidCircle
	 */
	public PrepaidCircle(Integer circleId, String name, PrepaidOperator operator){
		this.circleId = circleId;
		this.name = name;
		this.operator = operator;
	}
	public PrepaidCircle(Parcel in){
		readFromParcel(in);
	}
	/**
	 * Getter for circle Id
	 * @return circle Id
	 */
	public Integer getId(){
		return circleId;
	}
	/**
	 * Getter for circle name
	 * @return circle name
	 */
	public String getName(){
		return name;
	}
	/**
	 * Getter for Operator of this circle
	 * @return operator of this circle
	 */
	public PrepaidOperator getOperator(){
		return operator;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is name, id, operator, and readFromParcel reads in that same order. writeInt
		// unboxes circleId, so it must not be null.
		dest.writeString(name);
		dest.writeInt(circleId);
		dest.writeParcelable(operator, flags);
		
	}
	
	public static final Parcelable.Creator CREATOR
    = new Parcelable.Creator() {
			public PrepaidCircle createFromParcel(Parcel in) {
			    return new PrepaidCircle(in);
			}
			
			public PrepaidCircle[] newArray(int size) {
			    return new PrepaidCircle[size];
			}
	};
	private void readFromParcel(Parcel in) {

		name = in.readString();
		circleId = in.readInt();
		// The operator is read with PrepaidOperator's class loader so the nested Parcelable can be
		// rebuilt.
		operator = in.readParcelable(PrepaidOperator.class.getClassLoader());

	}


}
