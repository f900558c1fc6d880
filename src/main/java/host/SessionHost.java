/*
 * Wraps the host's binder in a HostDelegate, which is created once at construction.
 */
package host;

import android.os.IBinder;

import delegates.HostDelegate;

/**
 * The session host service, reached through its binder.
 */
public final class SessionHost {
    public final HostDelegate delegate;

    public SessionHost(IBinder binder) {
        this.delegate = new HostDelegate(binder);
    }
}
