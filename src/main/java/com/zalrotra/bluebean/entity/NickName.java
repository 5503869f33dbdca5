/*
 * Wraps one nickname String as a request body, set through the constructor or setNickName.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of the update-nickname request.
 */
public class NickName implements Serializable {
    private String nickName;

    public NickName() {
    }

    public NickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
