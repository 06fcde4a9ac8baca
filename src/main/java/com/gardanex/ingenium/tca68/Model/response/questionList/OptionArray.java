package com.gardanex.ingenium.tca68.Model.response.questionList;

/**
 * One option of a single-choice question.
 */
public class OptionArray {

    private String text;

    public String getText() {
        return text;
    }
}
