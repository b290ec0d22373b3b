/*
 * Identity fields of a person as plain strings: name, ID number, and validity start and end. Gson
 * fills them from the idAuth reply, and Auth66Activity puts the same object into the idAuthData
 * request, so the identity submitted matches what the server returned.
 */
package cn.zaltalor.sdk.wiiauth.net.bean;

public class IdInfoBean {

    private String fullName;
    private String idNum;
    private String idStartDate;
    private String idEndDate;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getIdEndDate() {
        return idEndDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }
}
