/*
 * Serializable bean describing one set meal: its id, type code, name, price and freight as text, a
 * num string and the recipes it contains. It holds no logic, and every accessor just reads or
 * replaces one field.
 */
package com.privonex.entity;

import java.io.Serializable;
import java.util.List;

public class SetMeal implements Serializable{

	private String num;
	/**
	 * The int fields read as 0 until they are set.
	 */
	private int setmealId;
	private int setmealType;
	private String setmealName;
	private String setmealPrice;
	private String setmealFreight;
	private List<SetMealRecipe> setMealRecipes;
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public int getSetmealId() {
		return setmealId;
	}
	public void setSetmealId(int setmealId) {
		this.setmealId = setmealId;
	}
	public int getSetmealType() {
		return setmealType;
	}
	public void setSetmealType(int setmealType) {
		this.setmealType = setmealType;
	}
	public String getSetmealName() {
		return setmealName;
	}
	public void setSetmealName(String setmealName) {
		this.setmealName = setmealName;
	}
	public String getSetmealPrice() {
		return setmealPrice;
	}
	public void setSetmealPrice(String setmealPrice) {
		this.setmealPrice = setmealPrice;
	}
	public String getSetmealFreight() {
		return setmealFreight;
	}
	public void setSetmealFreight(String setmealFreight) {
		this.setmealFreight = setmealFreight;
	}
	public List<SetMealRecipe> getSetMealRecipes() {
		return setMealRecipes;
	}
	/**
	 * Keeps the caller's list itself, so later changes to it are seen through getSetMealRecipes;
	 * the field stays null until first set.
	 */
	public void setSetMealRecipes(List<SetMealRecipe> setMealRecipes) {
		this.setMealRecipes = setMealRecipes;
	}
	
	
}
