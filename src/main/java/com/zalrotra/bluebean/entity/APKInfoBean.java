package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Newest app version known to the server (result part of UPDateAPKBean): its versionName and
 * the URL of its apk.
 */
public class APKInfoBean implements Serializable {
    private String version;
    private String url;

    public APKInfoBean() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
