/*
 * Holds one person's card data (name, job, birthdate, photo, gender and remarks) and provides
 * static helpers that turn it into display strings. The string helpers accept a null profile or
 * null parts and fall back to "", except makeJobString, which returns null for a null job. The
 * helpers only read ProfileName and ProfileJob values through their getters and never change the
 * profile. giveWechatLine is built from giveJobLine and giveOrgLine, so changing their separators
 * or their empty-value handling also changes its text.
 */
package com.zalrotra.bluebean.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile implements Serializable {
    /**
     * Default birthdate, and also the default for the three time fields of PromotionProxy. A
     * birthdate equal to this value has not been given any other value since the no-argument
     * constructor ran.
     */
    public static final long	THE_EMPTY_BIRTHDAY	= -7000000000000L;
    ProfileName					name;
    ProfileJob					job;
    long						birthdate			= THE_EMPTY_BIRTHDAY;
    ProfilePhoto				photo;
    String						gender;
    String						remarks;
    public Profile() {
        super();
    }
    /**
     * birthdate is stored exactly as passed, so passing 0 stores 0 and not the empty marker. No
     * argument is checked.
     */
    public Profile(ProfileName name, ProfileJob job, long birthdate, ProfilePhoto photo, String gender, String remarks) {
        super();
        this.name = name;
        this.job = job;
        this.birthdate = birthdate;
        this.photo = photo;
        this.gender = gender;
        this.remarks = remarks;
    }
    public ProfileName getName() {
        return name;
    }
    public void setName(ProfileName name) {
        this.name = name;
    }
    public ProfileJob getJob() {
        return job;
    }
    public void setJob(ProfileJob job) {
        this.job = job;
    }
    public long getBirthdate() {
        return birthdate;
    }
    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }
    public ProfilePhoto getPhoto() {
        return photo;
    }
    public void setPhoto(ProfilePhoto photo) {
        this.photo = photo;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    @Override
    public String toString() {
        return "Profile [name=" + name + ", job=" + job + ", birthdate=" + birthdate + ", photo=" + photo + ", gender=" + gender + ", remarks=" + remarks + "]";
    }

    /**
     * Uses the default display name if present, otherwise the oriental name, otherwise "". Only
     * null is tested, so an empty display name is returned even when an oriental name exists. The
     * result is never null.
     */
    public static String giveName(Profile profile) {
        return (profile == null) ? "" : ( profile.getName() == null ? "" : (profile.getName().getDefaultDisplayName()!=null? profile.getName().getDefaultDisplayName() : (profile.getName().getOrientalName()!=null? profile.getName().getOrientalName() : "") ) );
    }

    /**
     * Joins organization, title and department in that order with "|" and no spaces, skipping
     * parts that are null or empty. A separator is added only when text already comes before it.
     * Example: organization "O", no title and department "D" gives "O|D". A null profile or null
     * job gives "".
     */
    public static String giveJobAndDepartment(Profile profile) {
        String jobStr = "";

        if (profile!=null && profile.getJob()!=null){
            StringBuffer sb = new StringBuffer();
            String org = profile.getJob().getOrganization();
            String title = profile.getJob().getTitle();
            String depart = profile.getJob().getDepartment();

            if (org!=null && ! org.isEmpty() ) sb.append(org);

            if (title!=null && ! title.isEmpty()) {
                if (sb.length()>0)
                    sb.append("|");
                sb.append(title);
            }

            if (depart!=null && ! depart.isEmpty()){
                if (sb.length()>0)
                    sb.append("|");
                sb.append(depart);
            }
            jobStr = sb.toString();
        }

        return jobStr;
    }

    /**
     * Puts the job line and the organization line on separate lines and always ends with the fixed
     * prompt text. A newline comes before the prompt only when a line was written. Example: title
     * "T", department "D" and organization "O" give "T | D\nO\n" followed by the prompt. A profile
     * with no job gives the prompt alone. Each helper runs twice, once for the test and once for
     * the append.
     */
    public static String giveWechatLine(Profile profile) {
        StringBuffer stringBuffer = new StringBuffer();
        boolean haveStr = false;
        if (!TextUtils.isEmpty(giveJobLine(profile))) {
            if (haveStr) {
                stringBuffer.append("\n");
            }
            stringBuffer.append(giveJobLine(profile));
            haveStr = true;
        }

        if (!TextUtils.isEmpty(giveOrgLine(profile))) {
            if (haveStr) {
                stringBuffer.append("\n");
            }
            stringBuffer.append(giveOrgLine(profile));
            haveStr = true;
        }

        if (haveStr) stringBuffer.append("\n");
        stringBuffer.append("点击交换名片");
        return stringBuffer.toString();
    }
    /**
     * A null brief becomes the fixed default text, while an empty brief is returned unchanged.
     */
    public static String giveWhatsupWechatLine(String whatsupBrief) {
        return (whatsupBrief == null) ? "查看详细" : whatsupBrief;
    }

    /**
     * Joins title and then department with " | " (with spaces) and leaves organization to
     * giveOrgLine. Example: title "T" with no department gives "T".
     */
    public static String giveJobLine(Profile profile) {
        String jobStr = "";

        if (profile!=null && profile.getJob()!=null){
            StringBuffer sb = new StringBuffer();
            String title = profile.getJob().getTitle();
            String depart = profile.getJob().getDepartment();

            if (title!=null && ! title.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(title);
            }

            if (depart!=null && ! depart.isEmpty()){
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(depart);
            }

            jobStr = sb.toString();
        }

        return jobStr;
    }

    /**
     * Returns the job's organization, or "" when the profile, job or organization is null, so the
     * result is never null.
     */
    public static String giveOrgLine(Profile profile) {
        String org = "";
        if (profile!=null && profile.getJob()!=null){
            org = profile.getJob().getOrganization();
            if (org ==null) org="";
        }
        return org;
    }

    /**
     * Collects title, organization and department in that order, skipping nulls. The loop then
     * breaks after appending the first non-empty string, so the result holds a single part.
     * Example: title "", organization "O" and department "D" give "O". Returns null only for a
     * null job. A job with no usable part gives "".
     */
    public static String makeJobString(ProfileJob jp) {
        if (jp!=null){
            StringBuffer sb = new StringBuffer();
            List<String> strList = new ArrayList<>();
            if (jp.getTitle()!=null) strList.add(jp.getTitle());
            if (jp.getOrganization()!=null) strList.add(jp.getOrganization());
            if (jp.getDepartment()!=null) strList.add(jp.getDepartment());

            for (String str : strList) {
                if (str == null || str.isEmpty()) continue;
                if (sb.toString() == null || sb.toString().isEmpty()){
                    sb.append(str);
                     break;
                }else {
                    sb.append("/");
                    sb.append(str);
                     break;
                }
            }

            return sb.toString();
        }
        return null;
    }

}
