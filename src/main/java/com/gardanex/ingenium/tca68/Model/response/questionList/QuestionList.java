package com.gardanex.ingenium.tca68.Model.response.questionList;

import java.util.List;

/**
 * One question: its text, image, type ("single" for a choice of options A to D, any other type
 * takes typed text) and the student's answer.
 */
public class QuestionList {

    private String questionId;
    private String questionText;
    private String questionImage;
    private String questionType;
    private List<OptionArray> optionArray;
    private String studentAnswer;

    public String getQuestionText() {
        return questionText;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getQuestionType() {
        return questionType;
    }

    public List<OptionArray> getOptionArray() {
        return optionArray;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }
}
