package evbetra.app.speakerlouder90.billing;

/**
 * Outcome of a BillingHelper operation: a response code (0 is success) and a message.
 */
public class HelperResult {
    private final int response;
    private final String message;

    public HelperResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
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
