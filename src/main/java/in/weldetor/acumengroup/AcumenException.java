package in.weldetor.acumengroup;

/**
 * Thrown when the app's server answers a request with a status other than 2xx. The status is kept
 * so callers can tell the answers apart (404 is a wrong OTP).
 */
public class AcumenException extends Exception {

    private final int httpStatusCode;

    public AcumenException(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
