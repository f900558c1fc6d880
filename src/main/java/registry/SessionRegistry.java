/*
 * Keeps the host and a map from each open session to its owning SessionManager, and ends sessions
 * on the host.
 */
package registry;

import android.os.RemoteException;

import errors.RemoteCallException;

import host.SessionHost;

import java.util.HashMap;
import java.util.Map;

import model.Session;

/**
 * The host that opens sessions, and for each open session the SessionManager that owns it.
 */
public final class SessionRegistry {
    public final SessionHost host;
    /**
     * A HashMap with no locking, so concurrent use needs outside synchronization.
     */
    public final Map<Object, Object> owners = new HashMap<>();

    public SessionRegistry(SessionHost host) {
        this.host = host;
    }

    /**
     * Removes the session from the host through its delegate.
     */
    public static void release(Object session) {
        // session must be a Session, or the cast throws ClassCastException.
        try {
            ((Session) session).delegate.remove();
        } catch (RemoteException e) {
            // The binder failure becomes unchecked, with the RemoteException kept as its cause.
            throw new RemoteCallException(e);
        }
    }
}
