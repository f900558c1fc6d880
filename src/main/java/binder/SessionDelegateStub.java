/*
 * Carries a session across binder. Host-side objects extend this stub and answer the REMOVE
 * transaction, while clients get a Proxy from asInterface that sends it. attachInterface registers
 * the object under DESCRIPTOR, so a lookup in the same process returns the object itself and skips
 * the parcel round trip.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.BaseProxy;

/**
 * The binder side of a session; the host's sessions extend it.
 */
public abstract class SessionDelegateStub extends Binder implements SessionDelegate {
    public static final String DESCRIPTOR = "binder.ISessionDelegate";
    public static final int REMOVE = IBinder.FIRST_CALL_TRANSACTION;

    public SessionDelegateStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The session behind a binder: the local object, or a proxy for a remote one; null for null.
     */
    public static SessionDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof SessionDelegate ? (SessionDelegate) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != REMOVE) {
            return super.onTransact(code, data, reply, flags);
        }
        // Fails the transaction if the caller wrote a different interface token, and does so
        // before remove runs.
        data.enforceInterface(DESCRIPTOR);
        remove();
        // The reply starts with the no-exception marker that the proxy side reads back.
        reply.writeNoException();
        return true;
    }

    static final class Proxy extends BaseProxy implements SessionDelegate {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void remove() throws RemoteException {
            // remove returns nothing, so the reply parcel has nothing to read and is recycled at
            // once.
            transact(newRequest(), REMOVE).recycle();
        }
    }
}
