/*
 * Holds a title, description and time text, exposed both as public fields and through accessors.
 */
package com.g4b.shiminrenzheng.bean;

public class SignBean {
    /**
     * Public fields let callers bypass the setters; both paths read and write the same value.
     */
    public  String mTitle;
    public  String mdescript;
    public String Time;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMdescript() {
        return mdescript;
    }

    public void setMdescript(String mdescript) {
        this.mdescript = mdescript;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
