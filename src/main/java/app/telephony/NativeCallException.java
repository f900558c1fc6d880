/*
 * Checked exception that keeps its message both as the exception message and in the public detail
 * field.
 */
package app.telephony;

public final class NativeCallException extends Exception {
    public final String detail;

    public NativeCallException(String message) {
        super(message);
        this.detail = message;
    }
}
