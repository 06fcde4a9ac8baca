package com.gardanex.ingenium.tca68.Model.response.questionList;

import java.util.ArrayList;

/**
 * The answer of getTestQuestionList: success 1 and one Result a subject.
 */
public class QuestionListResponse {

    private int success;
    private ArrayList<Result> result;

    public int getSuccess() {
        return success;
    }

    public ArrayList<Result> getResult() {
        return result;
    }
}
