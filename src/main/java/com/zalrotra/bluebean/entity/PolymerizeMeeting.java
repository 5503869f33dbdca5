package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * One banner of the field page. type "PROMOTION" opens url in the web view; any other type is a
 * meeting opened by id.
 */
public class PolymerizeMeeting implements Serializable {
    private String id;
    private String name;
    private String url;
    private String type;
    private PhotoProxy photo;

    public PolymerizeMeeting() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PhotoProxy getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoProxy photo) {
        this.photo = photo;
    }
}
