package com.gardanex.ingenium.tca68.Model.response.testavailability;

/**
 * The answer of testAvailability: success 1 when the test can be taken, and the server's times.
 */
public class TestAvailabilityResponse {

    private int success;
    private Result result;

    public int getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    /**
     * currentTime, testStartTime and testEndTime in seconds, testDuration in milliseconds.
     */
    public static class Result {

        private Long currentTime;
        private Long testStartTime;
        private Long testEndTime;
        private Long testDuration;

        public Long getCurrentTime() {
            return currentTime;
        }

        public Long getTestStartTime() {
            return testStartTime;
        }

        public Long getTestEndTime() {
            return testEndTime;
        }

        public Long getTestDuration() {
            return testDuration;
        }
    }
}
