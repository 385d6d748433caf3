/*
 * Serializable bean pairing a set-meal type code with its display name and a touched flag.
 */
package com.privonex.entity;

import java.io.Serializable;

public class SetMealType implements Serializable{

	private int setmealType;
	private String setmealTypeName;
	/**
	 * Boxed and starts false; setIstouch accepts null, and unboxing that getter result then
	 * throws.
	 */
	private Boolean istouch=false;
	
	public Boolean getIstouch() {
		return istouch;
	}
	public void setIstouch(Boolean istouch) {
		this.istouch = istouch;
	}
	public int getSetmealType() {
		return setmealType;
	}
	public void setSetmealType(int setmealType) {
		this.setmealType = setmealType;
	}
	public String getSetmealTypeName() {
		return setmealTypeName;
	}
	public void setSetmealTypeName(String setmealTypeName) {
		this.setmealTypeName = setmealTypeName;
	}
	
}
