package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Content of assets/country.json: {"result": [[shortName, name, code], ...]}, e.g.
 * ["cn", "中国", "86"].
 */
public class CountryList implements Serializable {
    private String[][] result;

    public CountryList() {
    }

    public String[][] getResult() {
        return result;
    }

    public void setResult(String[][] result) {
        this.result = result;
    }
}
