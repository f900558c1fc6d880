/*
 * Sends calls to the session host's binder, tagged with the host's interface descriptor.
 */
package delegates;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.BaseProxy;

/**
 * The client side of the session host's binder interface.
 */
public final class HostDelegate extends BaseProxy {
    public static final String DESCRIPTOR = "host.ISessionHost";
    /**
     * Transaction code for opening a session; ParcelWriter writes the options into that request.
     */
    public static final int OPEN_SESSION = 11;

    public HostDelegate(IBinder binder) {
        super(binder, DESCRIPTOR);
    }
}
