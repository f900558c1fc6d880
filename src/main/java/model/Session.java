/*
 * Ties a session to its delegate, which is the only way to reach that session on the host.
 */
package model;

import binder.SessionDelegate;

/**
 * A session opened on the host, over its delegate.
 */
public class Session {
    public final SessionDelegate delegate;

    public Session(SessionDelegate delegate) {
        this.delegate = delegate;
    }
}
