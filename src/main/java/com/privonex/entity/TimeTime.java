/*
 * Plain pair of strings with no checks. Either field stays null until it is set.
 */
package com.privonex.entity;

/**
 * 一个配送时段: key为提交的sendTime, value为显示的文字
 */
public class TimeTime {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
