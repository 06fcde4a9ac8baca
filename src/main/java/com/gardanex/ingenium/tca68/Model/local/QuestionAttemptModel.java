package com.gardanex.ingenium.tca68.Model.local;

/**
 * The attempt status of one question: Current, Not viewed, Viewed, Attempted, Review or Answered
 * and review.
 */
public class QuestionAttemptModel {

    private String attemptStatus;

    public QuestionAttemptModel(String attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    public String getAttemptStatus() {
        return attemptStatus;
    }

    public void setAttemptStatus(String attemptStatus) {
        this.attemptStatus = attemptStatus;
    }
}
