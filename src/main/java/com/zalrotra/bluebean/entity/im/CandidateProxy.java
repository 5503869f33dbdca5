/*
 * Serializable data holder for one candidate: identifiers, name, vote count, ballot ranking,
 * scores, verification flag and attachment lists. It has no logic of its own. Values are stored
 * exactly as passed, with no validation and nothing derived from one field to another.
 */
package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;
import java.util.List;

public class CandidateProxy implements Serializable {
    /**
     * Leaves every field at its Java default (null, 0 or false) until the setters fill it.
     */
    public CandidateProxy() {
        super();
    }
    /**
     * Assigns all 17 fields one-to-one from the arguments. Strings and ints are interleaved, so
     * swapping two same-typed arguments, such as contestId and votingId, still compiles and stores
     * them in the wrong fields.
     */
    public CandidateProxy(String contextId, int numVotesReceived, String candidateId, int ballotRanking,
                          String candidateName, String numericId, String contestId, String votingId,
                          String senderId, List<Object> attachments, String personId, int maxNumOfAttachments,
                          boolean isVerified, int aggregatedScore, List<Object> contestCriteriaScores,
                          int aggrScoreRank, int votesCountPercentage) {
        super();
        this.contextId = contextId;
        this.numVotesReceived = numVotesReceived;
        this.candidateId = candidateId;
        this.ballotRanking = ballotRanking;
        this.candidateName = candidateName;
        this.numericId = numericId;
        this.contestId = contestId;
        this.votingId = votingId;
        this.senderId = senderId;
        // Both lists are kept as the given references, so later changes the caller makes to them
        // show through this object.
        this.attachments = attachments;
        this.personId = personId;
        this.maxNumOfAttachments = maxNumOfAttachments;
        this.isVerified = isVerified;
        this.aggregatedScore = aggregatedScore;
        this.contestCriteriaScores = contestCriteriaScores;
        this.aggrScoreRank = aggrScoreRank;
        this.votesCountPercentage = votesCountPercentage;
    }
    public String getContextId() {
        return contextId;
    }
    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public int getNumVotesReceived() {
        return numVotesReceived;
    }
    public void setNumVotesReceived(int numVotesReceived) {
        this.numVotesReceived = numVotesReceived;
    }
    public String getCandidateId() {
        return candidateId;
    }
    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }
    public int getBallotRanking() {
        return ballotRanking;
    }
    public void setBallotRanking(int ballotRanking) {
        this.ballotRanking = ballotRanking;
    }
    public String getCandidateName() {
        return candidateName;
    }
    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }
    public String getNumericId() {
        return numericId;
    }
    public void setNumericId(String numericId) {
        this.numericId = numericId;
    }
    public String getContestId() {
        return contestId;
    }
    public void setContestId(String contestId) {
        this.contestId = contestId;
    }
    public String getVotingId() {
        return votingId;
    }
    public void setVotingId(String votingId) {
        this.votingId = votingId;
    }
    public String getSenderId() {
        return senderId;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    public List<Object> getAttachments() {
        return attachments;
    }
    public void setAttachments(List<Object> attachments) {
        this.attachments = attachments;
    }
    public String getPersonId() {
        return personId;
    }
    public void setPersonId(String personId) {
        this.personId = personId;
    }
    /**
     * maxNumOfAttachments is only stored; nothing here compares it with the size of attachments.
     */
    public int getMaxNumOfAttachments() {
        return maxNumOfAttachments;
    }
    public void setMaxNumOfAttachments(int maxNumOfAttachments) {
        this.maxNumOfAttachments = maxNumOfAttachments;
    }
    public boolean isVerified() {
        return isVerified;
    }
    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }
    /**
     * aggregatedScore and aggrScoreRank are set independently; this class does not compute the
     * rank from the score.
     */
    public int getAggregatedScore() {
        return aggregatedScore;
    }
    public void setAggregatedScore(int aggregatedScore) {
        this.aggregatedScore = aggregatedScore;
    }
    public List<Object> getContestCriteriaScores() {
        return contestCriteriaScores;
    }
    public void setContestCriteriaScores(List<Object> contestCriteriaScores) {
        this.contestCriteriaScores = contestCriteriaScores;
    }
    public int getAggrScoreRank() {
        return aggrScoreRank;
    }
    public void setAggrScoreRank(int aggrScoreRank) {
        this.aggrScoreRank = aggrScoreRank;
    }
    /**
     * Held as an int, so it carries whole numbers only and is not bounded to 0 through 100 here.
     */
    public int getVotesCountPercentage() {
        return votesCountPercentage;
    }
    public void setVotesCountPercentage(int votesCountPercentage) {
        this.votesCountPercentage = votesCountPercentage;
    }
    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String contextId;
    int numVotesReceived;
    String candidateId;
    int ballotRanking;
    String candidateName;
    String numericId;
    String contestId;
    String votingId;
    String senderId;
    /**
     * The element type is Object, so the list takes any mix of values with no compile-time check.
     */
    List<Object> attachments;
    String personId;
    int maxNumOfAttachments;
    boolean isVerified;
    int aggregatedScore;
    List<Object> contestCriteriaScores;
    int aggrScoreRank;
    int votesCountPercentage;
}
