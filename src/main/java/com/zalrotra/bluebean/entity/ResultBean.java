/*
 * Holds the outcome of a network request as three values: a numeric code, an error reason text and
 * the result as a plain string. It can be built empty and filled through setters, or filled in one
 * step by the constructor.
 */
package com.zalrotra.bluebean.entity;

/**
 * 由网络请求得到的数据
 */
public class ResultBean {
    int code;
    String errorreason;
    /**
     * The payload is kept as raw text; nothing in this class parses it.
     */
    String result;

    public ResultBean(int code, String errorreason, String result) {
        this.code = code;
        this.errorreason = errorreason;
        this.result = result;
    }


    public ResultBean() {
    }

    @Override
    public String toString() {
        return "ResultBean [code=" + code + ", errorreason=" + errorreason + ", result=" + result + "]";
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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
