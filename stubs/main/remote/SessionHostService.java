// Stand-in for the remote session host service, which lives in another process and can't be had
// here: a binder that opens a live session on transaction 11 and forgets it when it is removed.
package remote;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.SessionDelegateStub;

import delegates.HostDelegate;

import java.util.ArrayList;
import java.util.List;

public final class SessionHostService extends Binder {
    public final List<LiveSession> liveSessions = new ArrayList<>();

    public final class LiveSession extends SessionDelegateStub {
        public final int type;

        LiveSession(int type) {
            this.type = type;
        }

        @Override
        public void remove() {
            synchronized (liveSessions) {
                liveSessions.remove(this);
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != HostDelegate.OPEN_SESSION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(HostDelegate.DESCRIPTOR);
        LiveSession session = new LiveSession(data.readInt());
        synchronized (liveSessions) {
            liveSessions.add(session);
        }
        reply.writeNoException();
        reply.writeStrongBinder(session);
        return true;
    }
}
