/*
 * Carries one description string; toString returns it directly, so a null description makes
 * toString return null.
 */
package com.g4b.unifysdk.model;

/**
 * SDK 回调给调用方的错误信息
 */
public class Error {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** 错误的文字即其描述（调用方直接显示 error.toString()） */
    @Override
    public String toString() {
        return description;
    }
}
