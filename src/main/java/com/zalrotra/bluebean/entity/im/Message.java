/*
 * Carries one instant-message payload: a text body plus optional attached objects (voting,
 * contest, candidate, questionnaire and task proxies, a photo list, a video and a biz card), each
 * held in a plain field with a getter and setter. Instances are filled either through the
 * nine-argument constructor or piece by piece through setters. Because it is Serializable, writing
 * a Message also writes every non-null referenced object, and that fails if any of them is not
 * serializable.
 */
package com.zalrotra.bluebean.entity.im;

import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.PhotoProxy;

import java.io.Serializable;
import java.util.List;

public class Message implements Serializable {
    String textMsg;
    VotingProxy votingProxy;
    ContestProxySimple contestProxySimple;
    CandidateProxy candidateProxy;
    QuestionnaireProxy questionnaireProxy;
    TaskProxyNew taskProxyNew;
    /**
     * The list is stored by reference in both the constructor and the setter, so later changes the
     * caller makes to it show through this message.
     */
    List<PhotoProxy> attachments;
    String bIdStr;
    VideoProxy video;

    /**
     * Neither constructor assigns this field, so it stays null unless setBizCardProxy is called
     * afterwards.
     */
    BizCardProxy bizCardProxy;


    /**
     * Leaves every field null, so a message built this way has no content until setters run.
     */
    public Message() {
    }

    /**
     * Assigns nine of the ten fields; bizCardProxy is left null and has to be set separately.
     */
    public Message(String textMsg, VotingProxy votingProxy, ContestProxySimple contestProxySimple, CandidateProxy candidateProxy, QuestionnaireProxy questionnaireProxy, TaskProxyNew taskProxyNew, List<PhotoProxy> attachments, String bIdStr, VideoProxy video) {
        this.textMsg = textMsg;
        this.votingProxy = votingProxy;
        this.contestProxySimple = contestProxySimple;
        this.candidateProxy = candidateProxy;
        this.questionnaireProxy = questionnaireProxy;
        this.taskProxyNew = taskProxyNew;
        this.attachments = attachments;
        this.bIdStr = bIdStr;
        this.video = video;
    }

    /**
     * The text form covers textMsg, the five proxies, attachments and bIdStr, but not video or
     * bizCardProxy, so those two never appear in this string. Null fields print as "null" through
     * string concatenation.
     */
    @Override
    public String toString() {
        return "Message{" +
                "textMsg='" + textMsg + '\'' +
                ", votingProxy=" + votingProxy +
                ", contestProxySimple=" + contestProxySimple +
                ", candidateProxy=" + candidateProxy +
                ", questionnaireProxy=" + questionnaireProxy +
                ", taskProxyNew=" + taskProxyNew +
                ", attachments=" + attachments +
                ", bIdStr='" + bIdStr + '\'' +
                '}';
    }

    public VideoProxy getVideo() {
        return video;
    }

    public void setVideo(VideoProxy video) {
        this.video = video;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public VotingProxy getVotingProxy() {
        return votingProxy;
    }

    public void setVotingProxy(VotingProxy votingProxy) {
        this.votingProxy = votingProxy;
    }

    public ContestProxySimple getContestProxySimple() {
        return contestProxySimple;
    }

    public void setContestProxySimple(ContestProxySimple contestProxySimple) {
        this.contestProxySimple = contestProxySimple;
    }

    public CandidateProxy getCandidateProxy() {
        return candidateProxy;
    }

    public void setCandidateProxy(CandidateProxy candidateProxy) {
        this.candidateProxy = candidateProxy;
    }

    public QuestionnaireProxy getQuestionnaireProxy() {
        return questionnaireProxy;
    }

    public void setQuestionnaireProxy(QuestionnaireProxy questionnaireProxy) {
        this.questionnaireProxy = questionnaireProxy;
    }

    public TaskProxyNew getTaskProxyNew() {
        return taskProxyNew;
    }

    public void setTaskProxyNew(TaskProxyNew taskProxyNew) {
        this.taskProxyNew = taskProxyNew;
    }

    public List<PhotoProxy> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<PhotoProxy> attachments) {
        this.attachments = attachments;
    }

    public String getbIdStr() {
        return bIdStr;
    }

    public void setbIdStr(String bIdStr) {
        this.bIdStr = bIdStr;
    }

    public BizCardProxy getBizCardProxy() {
        return bizCardProxy;
    }

    public void setBizCardProxy(BizCardProxy bizCardProxy) {
        this.bizCardProxy = bizCardProxy;
    }
}
