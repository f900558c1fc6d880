/*
 * Declares the one remote operation on a host session: ending it.
 */
package binder;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A session living in the host; remove ends it there.
 */
public interface SessionDelegate extends IInterface {
    void remove() throws RemoteException;
}
