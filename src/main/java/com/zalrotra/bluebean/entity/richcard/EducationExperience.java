/*
 * One entry of a rich card's education history: school, major, degree code, remark, start and end
 * times and a sequence number, with giveMessage joining school and major into one display string.
 */
package com.zalrotra.bluebean.entity.richcard;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Fields have package access, so other classes in this package can set them directly without going
 * through the setters.
 */
public class EducationExperience implements Serializable {
    String school;
    String major;
    /**
     * Degree code; 0 means none was chosen.
     */
    int degree;
    String remark;
    /**
     * Unset times keep this default, as in WorkExperience; an open end is Long.MIN_VALUE.
     */
    long startTime = -7000000000000l, endTime = -7000000000000l;
    /**
     * Sequence number kept as a string; nothing in this class parses it or orders by it.
     */
    String seqNo;

    public EducationExperience() {
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    @Override
    public String toString() {
        return "EducationExperience{" +
                "school='" + school + '\'' +
                ", major='" + major + '\'' +
                ", degree=" + degree +
                ", remark='" + remark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", seqNo='" + seqNo + '\'' +
                '}';
    }

    /**
     * School and major appended with no separator, each only when non-empty, as
     * WorkExperience.giveMessage does with organization and title.
     */
    public String giveMessage() {
        // The buffer starts empty, so when school and major are both null or empty the result is
        // "", never null; school "Art School" with major "Design" gives "Art SchoolDesign".
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(school)) {
            sb.append(school);
        }
        if (!TextUtils.isEmpty(major)) {
            sb.append(major);
        }
        return sb.toString();
    }
}
