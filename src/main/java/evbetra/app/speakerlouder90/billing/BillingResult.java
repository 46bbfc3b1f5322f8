/*
 * Carries a billing response code into BillingHelper's callbacks, which treat 0 as success.
 */
package evbetra.app.speakerlouder90.billing;

/**
 * A billing response code; 0 is OK.
 */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult: " + responseCode;
    }
}
