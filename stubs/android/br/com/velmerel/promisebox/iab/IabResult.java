/*
 * Stand-in for the billing helper's result (the billing service is not rebuilt here).
 */
package br.com.velmerel.promisebox.iab;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * A response of 0 is success, any other is a failure.
     */
    public IabResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
