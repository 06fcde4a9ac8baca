package com.gardanex.ingenium.tca68.Model.response.questionList;

import java.util.List;

/**
 * One subject of a test and its questions.
 */
public class Result {

    private String subject;
    private List<QuestionList> questionList;

    public String getSubject() {
        return subject;
    }

    public List<QuestionList> getQuestionList() {
        return questionList;
    }
}
