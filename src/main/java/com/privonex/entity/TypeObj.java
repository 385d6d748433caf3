/*
 * Mutable pair of ints with no validation. Both fields are zero until they are set.
 */
package com.privonex.entity;

/**
 * 套餐类型: id为点中的位置, num为该类型的setmealType
 */
public class TypeObj {
    private int id;
    private int num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
