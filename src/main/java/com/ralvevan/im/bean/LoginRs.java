/*
 * Holds the fields of one login reply as plain properties: user identifiers, a token, an error
 * code and message, and a boolean result flag. WrapLoginRs carries one instance as its data
 * payload. Nothing is checked or derived here; every String field starts null and result starts
 * false until a setter or a mapper fills them.
 */
package com.ralvevan.im.bean;

public class LoginRs {
    private String loginflag;
    private String usercode;

    private String cuserid;

    private String token;

    private String def1;

    /**
     * Kept as a String next to errmsg; nothing in this class ties it to loginflag or result, so
     * callers must read each flag themselves.
     */
    private String errcode;

    private String imid;

    private String errmsg;

    private String pk_company;

    private String username;

    private String mobile;

    private String bbsUid;

    /**
     * Package-private, unlike the other fields, and false by default, so a reply that omits it
     * reads as a failed result.
     */
    boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getLoginflag() {
        return loginflag;
    }

    public void setLoginflag(String loginflag) {
        this.loginflag = loginflag;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getCuserid() {
        return cuserid;
    }

    public void setCuserid(String cuserid) {
        this.cuserid = cuserid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDef1() {
        return def1;
    }

    public void setDef1(String def1) {
        this.def1 = def1;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getPk_company() {
        return pk_company;
    }

    public void setPk_company(String pk_company) {
        this.pk_company = pk_company;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBbsUid() {
        return bbsUid;
    }

    public void setBbsUid(String bbsUid) {
        this.bbsUid = bbsUid;
    }
}
