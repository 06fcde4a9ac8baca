package com.gardanex.ingenium.tca68.Activity.Model;

import java.util.Map;

/**
 * A generic answer of the API: success 1.0 and a result object read as a Map (JSON numbers in it
 * are Doubles, arrays ArrayLists).
 */
public class SignUpAfterOtpResponse {

    private double success;
    private Map result;

    public double getSuccess() {
        return success;
    }

    public Map getResult() {
        return result;
    }
}
