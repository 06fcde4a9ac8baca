package com.gardanex.ingenium.tca68.Activity.Model;

/**
 * An answer that only tells whether the change was made: success 1.0.
 */
public class ClassSubjectResponse {

    private double success;

    public double getSuccess() {
        return success;
    }
}
