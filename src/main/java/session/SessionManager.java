/*
 * Opens remote sessions through a binder transaction on the registry host and tracks them in an
 * insertion-ordered set and in the registry's owners map. open records each session in both
 * places, and closeAll releases and unregisters every tracked session, then empties the set.
 */
package session;

import android.os.Parcel;
import android.os.RemoteException;

import binder.ParcelWriter;
import binder.SessionDelegate;
import binder.SessionDelegateStub;

import callbacks.PrimaryCallback;
import callbacks.SecondaryCallback;
import callbacks.TertiaryCallback;

import delegates.HostDelegate;

import errors.RemoteCallException;

import host.SessionHost;

import java.util.LinkedHashSet;

import model.ExtendedSession;
import model.Session;
import model.SessionOptions;

import registry.FallbackCallback;
import registry.SessionRegistry;

public final class SessionManager {
    /**
     * The same registry object as registry: the constructor assigns both fields from one argument.
     */
    public final SessionRegistry owner;
    public final SessionRegistry registry;
    public PrimaryCallback primaryCallback;
    public SecondaryCallback secondaryCallback;
    public TertiaryCallback tertiaryCallback;
    /**
     * Insertion-ordered and free of duplicates, so closeAll releases sessions in the order they
     * were opened.
     */
    public final LinkedHashSet activeSessions = new LinkedHashSet();
    public FallbackCallback fallbackCallback;

    public SessionManager(SessionRegistry sessionRegistry) {
        this.registry = sessionRegistry;
        this.owner = sessionRegistry;
    }

    /**
     * Serializes the options into a request and sends the open-session transaction. The strong
     * binder in the reply is wrapped as an ExtendedSession when options.type is 1, and as a plain
     * Session otherwise.
     */
    public final Session open(SessionOptions options) {
        Session session;
        SessionHost host = this.registry.host;
        try {
            HostDelegate delegate = host.delegate;
            Parcel request = delegate.newRequest();
            ParcelWriter.write(request, options);
            // The open-session transaction returns the delegate of the new session.
            Parcel reply = delegate.transact(request, HostDelegate.OPEN_SESSION);
            SessionDelegate sessionDelegate = SessionDelegateStub.asInterface(reply.readStrongBinder());
            // The reply is recycled once the binder has been read, so it must not be used after
            // this point.
            reply.recycle();
            if (sessionDelegate != null) {
                if (options.type == 1) {
                    session = new ExtendedSession(sessionDelegate);
                } else {
                    session = new Session(sessionDelegate);
                }
            } else {
                session = null;
            }
        } catch (RemoteException e) {
            // The checked RemoteException is wrapped in an unchecked exception, and nothing is
            // recorded when the transaction fails.
            throw new RemoteCallException(e);
        }
        // Recording the session in both the set and the owners map lets closeAll undo each
        // registration.
        this.activeSessions.add(session);
        this.owner.owners.put(session, this);
        return session;
    }

    public final void closeAll() {
        for (Object session : this.activeSessions) {
            // Each session is released through the registry and removed from the owners map; the
            // set is cleared only after the whole loop.
            SessionRegistry.release(session);
            this.owner.owners.remove(session);
        }
        this.activeSessions.clear();
    }
}
