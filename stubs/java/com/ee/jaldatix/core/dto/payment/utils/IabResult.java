// Stand-in for the Play in-app billing helper's result type (Google Play's billing service is not
// available here). A response code with a message; 0 (BILLING_RESPONSE_RESULT_OK) is success.
package com.ee.jaldatix.core.dto.payment.utils;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
