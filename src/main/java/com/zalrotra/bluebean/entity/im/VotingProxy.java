/*
 * Holds the state of one vote carried in a message: id, title, description, start and end times, a
 * secret-ballot flag, the hasVote flag with the votedFor list, status strings, choice items, and
 * received and allowed vote counts. Fields are plain and unchecked. Nothing keeps numVotesReceived
 * within numVotesAllowed or startTime before endTime.
 */
package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;
import java.util.List;

/**
 * toString is not overridden, so the string form is Object's default class-and-hash text.
 */
public class VotingProxy implements Serializable {
    String id;
    List<String> votedFor;
    boolean hasVote;
    String title;
    boolean isSecretBallot;
    /**
     * These are declared together, but the full constructor takes endTime sixth and startTime
     * last, so arguments must follow the parameter list, not this line.
     */
    long endTime, startTime;
    List<String> votingStatus;
    /**
     * The element type is Object, so callers must cast each item back to whatever type they
     * stored.
     */
    List<Object> choiceItems;
    int numVotesReceived;
    int numVotesAllowed;
    String description;

    /**
     * Leaves the lists null, the counts 0 and the flags false, so list getters return null until
     * the lists are set.
     */
    public VotingProxy() {
    }

    public VotingProxy(String id, List<String> votedFor, boolean hasVote, String title, boolean isSecretBallot, long endTime, List<String> votingStatus, List<Object> choiceItems, int numVotesReceived, int numVotesAllowed, String description, long startTime) {
        this.id = id;
        this.votedFor = votedFor;
        this.hasVote = hasVote;
        this.title = title;
        this.isSecretBallot = isSecretBallot;
        this.endTime = endTime;
        this.votingStatus = votingStatus;
        this.choiceItems = choiceItems;
        this.numVotesReceived = numVotesReceived;
        this.numVotesAllowed = numVotesAllowed;
        this.description = description;
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNumVotesAllowed() {
        return numVotesAllowed;
    }

    public void setNumVotesAllowed(int numVotesAllowed) {
        this.numVotesAllowed = numVotesAllowed;
    }

    public int getNumVotesReceived() {
        return numVotesReceived;
    }

    public void setNumVotesReceived(int numVotesReceived) {
        this.numVotesReceived = numVotesReceived;
    }

    public List<Object> getChoiceItems() {
        return choiceItems;
    }

    public void setChoiceItems(List<Object> choiceItems) {
        this.choiceItems = choiceItems;
    }

    public List<String> getVotingStatus() {
        return votingStatus;
    }

    public void setVotingStatus(List<String> votingStatus) {
        this.votingStatus = votingStatus;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The field is isSecretBallot but the accessors are isSecretBallot and setSecretBallot, so
     * bean-style introspection sees the property as secretBallot.
     */
    public boolean isSecretBallot() {
        return isSecretBallot;
    }

    public void setSecretBallot(boolean secretBallot) {
        isSecretBallot = secretBallot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The boolean getter keeps the is prefix in front of the field name, which gives isHasVote.
     */
    public boolean isHasVote() {
        return hasVote;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }

    public List<String> getVotedFor() {
        return votedFor;
    }

    public void setVotedFor(List<String> votedFor) {
        this.votedFor = votedFor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
