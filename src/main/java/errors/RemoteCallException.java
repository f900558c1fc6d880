/*
 * Wraps a RemoteException in an unchecked exception, so callers need not declare it.
 */
package errors;

import android.os.RemoteException;

/**
 * A failed call to the host, unchecked.
 */
public final class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
