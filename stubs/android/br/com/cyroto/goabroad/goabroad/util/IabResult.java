package br.com.cyroto.goabroad.goabroad.util;

/**
 * Stand-in (see IabHelper): a store's answer, 0 meaning success.
 */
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

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        // Raw message here; the billing sample's message also describes the response code.
        return "IabResult: " + message + " (response " + response + ")";
    }
}
