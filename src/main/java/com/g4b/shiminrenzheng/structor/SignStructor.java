/*
 * Holds one integer image-sign value behind a plain getter and setter.
 */
package com.g4b.shiminrenzheng.structor;

public class SignStructor {
    private int imgSign;

    public int getImgSign() {
        return imgSign;
    }

    public void setImgSign(int imgSign) {
        this.imgSign = imgSign;
    }

}
