/*
 * Records one work-history entry: a job, a free-text remark, start and end times and a sequence
 * number. giveMessage builds a short display string from the job's organization and title only.
 * The other fields are plain storage with no checks.
 */
package com.zalrotra.bluebean.entity.richcard;

import android.text.TextUtils;

import com.zalrotra.bluebean.entity.JobProxy;

import java.io.Serializable;

public class WorkExperience implements Serializable {
    public static final long TONOW = Long.MIN_VALUE;
    JobProxy job;
    String remark;
    /**
     * Both times start at -7000000000000 when the no-argument constructor is used; the full
     * constructor overwrites both with its arguments.
     */
    long startTime = -7000000000000l, endTime = -7000000000000l;
    String seqNo;

    public WorkExperience() {
    }

    public WorkExperience(JobProxy job, String remark, long startTime, long endTime, String seqNo) {
        this.job = job;
        this.remark = remark;

        this.startTime = startTime;
        this.endTime = endTime;
        this.seqNo = seqNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public JobProxy getJob() {
        return job;
    }

    public void setJob(JobProxy job) {
        this.job = job;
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
        return "WorkExperience{" +
                "job=" + job +
                ", remark='" + remark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", seqNo='" + seqNo + '\'' +
                '}';
    }

    /**
     * Joins organization then title with no separator, and TextUtils.isEmpty skips either one when
     * it is null or empty. For example "Org" and "Lead" give "OrgLead", a null title gives "Org",
     * and a null job gives "".
     */
    public String giveMessage() {
        if (job == null) return "";

        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(job.getOrganization())){
            sb.append(job.getOrganization());
        }

        if(!TextUtils.isEmpty(job.getTitle())){
            sb.append(job.getTitle());
        }


        return sb.toString();
    }
}
