/*
 * Describes a profile photo by two ids, an md5 field, a content type, three URLs for different
 * sizes, two times, and a width and height. Two helpers choose a URL: one prefers the smallest
 * available variant and the other the largest, and each falls back through the remaining sizes.
 * getProfilePhotoFromDb instead builds a contacts-provider photo URI from a contact id and stores
 * it as the origin URL, leaving the other fields unset.
 */
package com.zalrotra.bluebean.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Serializable;

public class ProfilePhoto implements Serializable {
    String sharedDocId;
    String photoId;
    String md5;
    String contentType;
    String urlOrigin;
    String urlMedium;
    String urlThumbnail;
    long sentTime;
    long lastUpdateTime;
    long width;
    long height;
    public ProfilePhoto() {
        super();
    }
    public ProfilePhoto(String sharedDocId, String photoId, String md5, String contentType, String urlOrigin, String urlMedium, String urlThumbnail, long sentTime, long lastUpdateTime, long width, long height) {
        super();
        this.sharedDocId = sharedDocId;
        this.photoId = photoId;
        this.md5 = md5;
        this.contentType = contentType;
        this.urlOrigin = urlOrigin;
        this.urlMedium = urlMedium;
        this.urlThumbnail = urlThumbnail;
        this.sentTime = sentTime;
        this.lastUpdateTime = lastUpdateTime;
        this.width = width;
        this.height = height;
    }
    public String getSharedDocId() {
        return sharedDocId;
    }
    public void setSharedDocId(String sharedDocId) {
        this.sharedDocId = sharedDocId;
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
    public String getUrlMedium() {
        return urlMedium;
    }
    public void setUrlMedium(String urlMedium) {
        this.urlMedium = urlMedium;
    }
    public String getUrlThumbnail() {
        return urlThumbnail;
    }
    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }
    public long getSentTime() {
        return sentTime;
    }
    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
    public long getWidth() {
        return width;
    }
    public void setWidth(long width) {
        this.width = width;
    }
    public long getHeight() {
        return height;
    }
    public void setHeight(long height) {
        this.height = height;
    }
    @Override
    public String toString() {
        return "ProfilePhoto [sharedDocId=" + sharedDocId + ", photoId=" + photoId + ", md5=" + md5 + ", contentType=" + contentType + ",\n urlOrigin=" + urlOrigin + ",\n urlMedium=" + urlMedium + ",\n urlThumbnail=" + urlThumbnail
                + ", sentTime=" + sentTime + ", lastUpdateTime=" + lastUpdateTime + ", width=" + width + ", height=" + height + "]";
    }

    /**
     * contactId must be decimal digits, because Long.valueOf throws NumberFormatException for null
     * or non-numeric text. The URI is the contacts content URI followed by the id and the photo
     * directory segment. The numeric fields stay 0 and the other strings stay null.
     */
    public static ProfilePhoto getProfilePhotoFromDb(String contactId) {
        ProfilePhoto mProfilePhoto = new ProfilePhoto();

        Uri photoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        mProfilePhoto.setUrlOrigin(photoUri.toString());

        return mProfilePhoto;
    }

    /**
     * Checks thumbnail, then medium, then origin, skipping both null and empty values. Returns
     * null when none of them has text. Photos from getProfilePhotoFromDb have only an origin, so
     * they resolve to that contacts URI here.
     */
    public String giveBestUrlForThum() {
        if (getUrlThumbnail() != null && !getUrlThumbnail().isEmpty()) {
            return getUrlThumbnail();
        }
        if (getUrlMedium() != null && !getUrlMedium().isEmpty()) {
            return getUrlMedium();
        }
        if (getUrlOrigin() != null && !getUrlOrigin().isEmpty()) {
            return getUrlOrigin();
        }
        return null;
    }

    /**
     * Checks origin, then medium, then thumbnail. The last fallback is returned without a check,
     * so the result can be null or "" when no URL is set.
     */
    public String giveBestUrlForOrigin() {
        if (getUrlOrigin() != null && !getUrlOrigin().equals("")) {
            return getUrlOrigin();
        } else if (getUrlMedium() != null && !getUrlMedium().equals("")) {
            return getUrlMedium();
        } else return getUrlThumbnail();
    }
}
