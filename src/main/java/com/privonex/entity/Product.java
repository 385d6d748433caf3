/*
 * Holds one search-result dish as strings filled through setters, with price kept as text rather
 * than a number. Only icon path, price, recipe id and recipe name have getters. Image id, order
 * number and status can be set but not read from outside the class.
 */
package com.privonex.entity;

/**
 * 菜品搜索结果中的一道菜
 */
public class Product {
    private String iconPath;
    private String imageId;
    private String orderNum;
    private String price;
    private String recipeId;
    private String recipeName;
    private String status;

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
