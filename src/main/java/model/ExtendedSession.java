/*
 * Marks a session as the extended kind; it adds nothing to Session.
 */
package model;

import binder.SessionDelegate;

/**
 * A session opened with type 1.
 */
public final class ExtendedSession extends Session {
    public ExtendedSession(SessionDelegate delegate) {
        super(delegate);
    }
}
