/*
 * Response wrapper for app update data: a code, an error reason and an APKInfoBean result. The
 * fields are private and reached only through getters and setters.
 */
package com.zalrotra.bluebean.entity;

public class UPDateAPKBean {

    /**
     * Unlike in ResultBean, the code here is a String, so compare it as text rather than as a
     * number.
     */
    private String code;
    private String errorreason;
    private APKInfoBean result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorreason() {
        return errorreason;
    }

    public void setErrorreason(String errorreason) {
        this.errorreason = errorreason;
    }

    public APKInfoBean getResult() {
        return result;
    }

    public void setResult(APKInfoBean result) {
        this.result = result;
    }


}
