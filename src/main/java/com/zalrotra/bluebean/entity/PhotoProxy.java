/*
 * Describes one image by three URLs of different sizes, its height and width, two times, a shared
 * document id, an md5 text and a photo id. Each giveBest method picks a URL by a fixed order of
 * preference, skipping entries that are null or empty, except for its last choice. isLongPic flags
 * an image when one side is more than three times the other. Identity rests on urlOrigin alone,
 * since equals and hashCode both use it, so two images with the same origin URL count as the same.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

public class PhotoProxy implements Serializable {

    String urlMedium;
    long sentTime;
    String contentType;
    long height;
    long width;
    long lastUpdateTime;
    String urlThumbnail;
    String urlOrigin;
    String sharedDocId;
    String md5;
    String photoId;

    public boolean isLongPic() {
        float result;
        boolean isLong = false;
        // If height or width is zero, the product is zero and the ratio is skipped, so an image
        // whose size is unset is never reported as long.
        if (height * width != 0) {
            result = (float) height / (float) width;
            // The image counts as long when height divided by width is above 3 or below 0.33. For
            // example, 4000 by 1000 gives 4.0, which is long, while 1000 by 2500 gives 0.4, which
            // is not.
            if (result > 3 || result < 0.33f) {
                isLong = true;
            }
        }
        return isLong;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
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

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getUrlMedium() {
        return urlMedium;
    }

    public void setUrlMedium(String urlMedium) {
        this.urlMedium = urlMedium;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Prefers the thumbnail, then the medium URL, then the origin. The origin is returned without
     * a check, so the result can be null or empty when all three are unset.
     */
    public String giveBestThum() {
        String result;
        if (getUrlThumbnail() != null && !getUrlThumbnail().isEmpty()) {
            result = this.getUrlThumbnail();
        } else if (getUrlMedium() != null && !getUrlMedium().isEmpty()) {
            result = this.getUrlMedium();

        } else {
            result = this.getUrlOrigin();

        }
        return result;
    }

    /**
     * The order is origin, then medium, then thumbnail. The thumbnail is returned without a check,
     * so the result can be null or empty.
     */
    public String giveBestOrigin() {
        String result;
        if (getUrlOrigin() != null && !getUrlOrigin().isEmpty()) {
            result = this.getUrlOrigin();
        } else if (getUrlMedium() != null && !getUrlMedium().isEmpty()) {
            result = this.getUrlMedium();

        } else {
            result = this.getUrlThumbnail();

        }
        return result;
    }

    /**
     * The order is medium, then origin, then thumbnail. For example, with only urlThumbnail set,
     * all three giveBest methods return that same URL.
     */
    public String giveBestMedium() {
        String result;
        if (getUrlMedium() != null && !getUrlMedium().isEmpty()) {
            result = this.getUrlMedium();
        } else if (getUrlOrigin() != null && !getUrlOrigin().isEmpty()) {
            result = this.getUrlOrigin();

        } else {
            result = this.getUrlThumbnail();

        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match is required, so an instance of a subclass never equals a plain
        // PhotoProxy.
        if (o == null || getClass() != o.getClass()) return false;

        PhotoProxy that = (PhotoProxy) o;

        // Two photos whose urlOrigin is null are equal. Any other field, such as photoId or md5,
        // can differ without changing the result.
        return !(urlOrigin != null ? !urlOrigin.equals(that.urlOrigin) : that.urlOrigin != null);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing urlOrigin only, with null giving 0.
        return urlOrigin != null ? urlOrigin.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only urlOrigin, sharedDocId and the two times. The three sizes of URL, the
        // dimensions and the ids other than sharedDocId are left out.
        return "PhotoProxy{" +
                "urlOrigin='" + urlOrigin + '\'' +
                ", sharedDocId='" + sharedDocId + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", sentTime=" + sentTime +
                '}';
    }
}
