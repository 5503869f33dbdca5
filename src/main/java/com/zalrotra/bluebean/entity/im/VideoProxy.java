/*
 * Describes one video attachment: duration, upload location, name, cover image, content type,
 * source URL, shared document id, send and update times, censorship flags, checksum, visibility
 * flag, id, numeric type and display geometry. It only holds data, with no checks or derived
 * values. Every setter stores its argument unchanged, and every getter returns the stored value.
 * Message refers to it through its video field.
 */
package com.zalrotra.bluebean.entity.im;

import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Location;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves the numbers at 0, the
 * booleans false and the references null until setters run.
 */
public class VideoProxy implements Serializable {
    /**
     * Stored exactly as given; no unit conversion or range check happens here.
     */
    long duration;
    Location uploadLocation;
    String videoName;
    PhotoProxy coverIcon;
    String contentType;
    String urlOrigin;
    String sharedDocId;
    /**
     * sentTime and lastUpdateTime are raw longs, and nothing keeps them in any order relative to
     * each other.
     */
    long sentTime;
    /**
     * censored and censorPendingReason are independent, so setting one never changes the other.
     */
    boolean censored;
    String censorPendingReason;
    /**
     * Kept as a string as supplied; nothing here computes or verifies it.
     */
    String md5;
    boolean toPublic;
    long lastUpdateTime;
    String id;
    /**
     * setType accepts any int without validation.
     */
    int type;
    /**
     * rotate, width and height are stored as given; nothing here swaps width and height for a
     * rotation.
     */
    int rotate;
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Lists all eighteen fields, geometry included. uploadLocation and coverIcon are rendered
     * through their own toString, or as "null" when absent.
     */
    @Override
    public String toString() {
        return "VideoProxy{" +
                "duration=" + duration +
                ", uploadLocation=" + uploadLocation +
                ", videoName='" + videoName + '\'' +
                ", coverIcon=" + coverIcon +
                ", contentType='" + contentType + '\'' +
                ", urlOrigin='" + urlOrigin + '\'' +
                ", sharedDocId='" + sharedDocId + '\'' +
                ", sentTime=" + sentTime +
                ", censored=" + censored +
                ", censorPendingReason='" + censorPendingReason + '\'' +
                ", md5='" + md5 + '\'' +
                ", toPublic=" + toPublic +
                ", lastUpdateTime=" + lastUpdateTime +
                ", id='" + id + '\'' +
                ", type=" + type +
                ", rotate=" + rotate +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Location getUploadLocation() {
        return uploadLocation;
    }

    public void setUploadLocation(Location uploadLocation) {
        this.uploadLocation = uploadLocation;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public PhotoProxy getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(PhotoProxy coverIcon) {
        this.coverIcon = coverIcon;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrlOrigin() {
        return urlOrigin;
    }

    public void setUrlOrigin(String urlOrigin) {
        this.urlOrigin = urlOrigin;
    }

    public String getSharedDocId() {
        return sharedDocId;
    }

    public void setSharedDocId(String sharedDocId) {
        this.sharedDocId = sharedDocId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public boolean isCensored() {
        return censored;
    }

    public void setCensored(boolean censored) {
        this.censored = censored;
    }

    public String getCensorPendingReason() {
        return censorPendingReason;
    }

    public void setCensorPendingReason(String censorPendingReason) {
        this.censorPendingReason = censorPendingReason;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isToPublic() {
        return toPublic;
    }

    public void setToPublic(boolean toPublic) {
        this.toPublic = toPublic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
