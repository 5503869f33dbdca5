/*
 * Data holder for one rich card: ids, self description, a photo list, a single video, two tag
 * lists and work and education histories. Each setter stores the passed value or list as is and
 * each getter returns it, so a caller that changes a returned list changes the card. toString
 * concatenates every field, delegating to each value's own toString.
 */
package com.zalrotra.bluebean.entity.richcard;

import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;

import java.io.Serializable;
import java.util.List;

/**
 * A user's rich card: self description, photos, one video, career and personal tags, and work
 * and education history. It travels as JSON and is stored through Jackson, so every field has a
 * getter and a setter.
 */
public class RichCardProxy implements Serializable {
    private String id;
    private String uid;
    private String selfDescription;
    private List<PhotoProxy> photos;
    /**
     * Only one video, whereas photos are a list.
     */
    private VideoProxy video;
    /**
     * careerTags and personalTags share the RichTag type, so only the field a tag sits in tells
     * which kind it is.
     */
    private List<RichTag> careerTags;
    private List<RichTag> personalTags;
    private List<WorkExperience> workExperiences;
    /**
     * Any list stays null until set; the no-argument constructor creates none.
     */
    private List<EducationExperience> educationExperiences;

    public RichCardProxy() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSelfDescription() {
        return selfDescription;
    }

    public void setSelfDescription(String selfDescription) {
        this.selfDescription = selfDescription;
    }

    public List<PhotoProxy> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoProxy> photos) {
        this.photos = photos;
    }

    public VideoProxy getVideo() {
        return video;
    }

    public void setVideo(VideoProxy video) {
        this.video = video;
    }

    public List<RichTag> getCareerTags() {
        return careerTags;
    }

    public void setCareerTags(List<RichTag> careerTags) {
        this.careerTags = careerTags;
    }

    public List<RichTag> getPersonalTags() {
        return personalTags;
    }

    public void setPersonalTags(List<RichTag> personalTags) {
        this.personalTags = personalTags;
    }

    public List<WorkExperience> getWorkExperiences() {
        return workExperiences;
    }

    public void setWorkExperiences(List<WorkExperience> workExperiences) {
        this.workExperiences = workExperiences;
    }

    public List<EducationExperience> getEducationExperiences() {
        return educationExperiences;
    }

    public void setEducationExperiences(List<EducationExperience> educationExperiences) {
        this.educationExperiences = educationExperiences;
    }

    @Override
    public String toString() {
        // Text fields print inside single quotes, so an empty self description shows as '' and a
        // missing one as 'null'.
        return "RichCardProxy{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", selfDescription='" + selfDescription + '\'' +
                ", photos=" + photos +
                ", video=" + video +
                ", careerTags=" + careerTags +
                ", personalTags=" + personalTags +
                ", workExperiences=" + workExperiences +
                ", educationExperiences=" + educationExperiences +
                '}';
    }
}
