/*
 * Response wrapper with the same code and error reason pair as ResultBean, but its result is a
 * typed BizCards object rather than a string.
 */
package com.zalrotra.bluebean.entity;

/**
 *
 * 协同合租  响应结果
 *
 */
public class SearchHousemateResponseBean  {
    int code;
    String errorreason;
    /**
     * Stays null when the no-argument constructor is used and setResult is never called.
     */
    BizCards result;

    public SearchHousemateResponseBean() {

    }

    public SearchHousemateResponseBean(int code, String errorreason, BizCards result) {
        this.code = code;
        this.errorreason = errorreason;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorreason() {
        return errorreason;
    }

    public void setErrorreason(String errorreason) {
        this.errorreason = errorreason;
    }

    public BizCards getResult() {
        return result;
    }

    public void setResult(BizCards result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The result is printed through BizCards' own toString; a null result prints as "null".
        return "SearchHousemateResponseBean [code=" + code + ", errorreason=" + errorreason + ", result=" + result
                + "]";
    }

}
