package com.privonex.entity;

import java.io.Serializable;

/**
 * 套餐中某一天的菜谱; SetMeal序列化时要求它可序列化.
 */
public class SetMealRecipe implements Serializable {
}
