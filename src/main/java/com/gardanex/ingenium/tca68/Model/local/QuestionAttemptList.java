/*
 * Pairs a subject with its questions' attempt statuses; Utility stores it as JSON.
 */
package com.gardanex.ingenium.tca68.Model.local;

import java.util.ArrayList;

/**
 * The attempt statuses of one subject's questions.
 */
public class QuestionAttemptList {

    /**
     * The given list is kept, not copied, so changes to it show here.
     */
    private ArrayList<QuestionAttemptModel> list;
    private String subject;

    public QuestionAttemptList(ArrayList<QuestionAttemptModel> list, String subject) {
        this.list = list;
        this.subject = subject;
    }

    public ArrayList<QuestionAttemptModel> getList() {
        return list;
    }

    public void setList(ArrayList<QuestionAttemptModel> list) {
        this.list = list;
    }
}
