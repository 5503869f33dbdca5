/*
 * Carries a promotion: three times, a url, a user id string, a name, an id, a photo, an award list
 * and a flag, with accessors and a null-safe photo helper.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

public class PromotionProxy implements Serializable{
    /**
     * All three times start at Profile.THE_EMPTY_BIRTHDAY. An instance from the no-argument
     * constructor reports that value, not 0, until a setter runs. The full constructor replaces
     * all three.
     */
    long startTime = Profile.THE_EMPTY_BIRTHDAY;
    long endTime = Profile.THE_EMPTY_BIRTHDAY;
    long createdTime = Profile.THE_EMPTY_BIRTHDAY;

    String url, uIdStr, name, id;
    PhotoProxy photoProxy;
    /**
     * Because the class is Serializable, serializing an instance also serializes the photo and
     * each award. The list, the PhotoProxy and each AwardProxy must therefore be serializable for
     * the write to succeed.
     */
    List<AwardProxy> awardProxies;
    boolean flag;

    public PromotionProxy() {
    }

    /**
     * The parameter order does not follow the field order. The three long times are in positions
     * two, five and seven, and the compiler cannot detect them being swapped because they share a
     * type.
     */
    public PromotionProxy(boolean flag, long startTime, List<AwardProxy> awardProxies, String uIdStr, long endTime, String url, long createdTime, PhotoProxy photoProxy, String name, String id) {
        this.flag = flag;
        this.startTime = startTime;
        this.awardProxies = awardProxies;
        this.uIdStr = uIdStr;
        this.endTime = endTime;
        this.url = url;
        this.createdTime = createdTime;
        this.photoProxy = photoProxy;
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return "PromotionProxy{" +
                "flag=" + flag +
                ", startTime=" + startTime +
                ", awardProxies=" + awardProxies +
                ", uIdStr='" + uIdStr + '\'' +
                ", endTime=" + endTime +
                ", url='" + url + '\'' +
                ", createdTime=" + createdTime +
                ", photoProxy=" + photoProxy +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<AwardProxy> getAwardProxies() {
        return awardProxies;
    }

    public void setAwardProxies(List<AwardProxy> awardProxies) {
        this.awardProxies = awardProxies;
    }

    public String getuIdStr() {
        return uIdStr;
    }

    public void setuIdStr(String uIdStr) {
        this.uIdStr = uIdStr;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public PhotoProxy getPhotoProxy() {
        return photoProxy;
    }

    public void setPhotoProxy(PhotoProxy photoProxy) {
        this.photoProxy = photoProxy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null when the promotion or its photo is null. Otherwise it returns whatever
     * PhotoProxy.giveBestMedium returns.
     */
    public static String givePhoto(PromotionProxy mProxy) {
        return (mProxy == null || mProxy.getPhotoProxy() == null) ? null : mProxy.getPhotoProxy().giveBestMedium();
    }
}
