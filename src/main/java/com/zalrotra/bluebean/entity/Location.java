package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * A named place, e.g. where a meeting is held, a timeline event happened or a video was
 * uploaded. The coordinates are objects so that an unknown position stays null.
 */
public class Location implements Serializable {
    private String name;
    private Double latitude;
    private Double longitude;

    public Location() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Location{" +
                "name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
