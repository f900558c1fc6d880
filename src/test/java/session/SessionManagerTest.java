/*
 * Tests SessionManager over a SessionRegistry and SessionHost built on a binder. The first test
 * uses the in-process SessionHostService, whose list shows which sessions the host holds open, and
 * the second a binder whose every transaction fails. Opening records the manager as each session's
 * owner, and closeAll must empty the host, the registry and the manager alike.
 */
package session;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import errors.RemoteCallException;

import host.SessionHost;

import model.ExtendedSession;
import model.Session;
import model.SessionOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registry.SessionRegistry;

import remote.SessionHostService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    @Test
    public void openRecordsEachSessionAndCloseAllReleasesThem() {
        // The README's example.
        SessionHostService hostService = new SessionHostService();
        SessionRegistry registry = new SessionRegistry(new SessionHost(hostService));
        SessionManager manager = new SessionManager(registry);
        // Options 1 give an ExtendedSession and 0 a plain Session, and the value reaches the host
        // as the live session's type.
        Session extended = manager.open(new SessionOptions(1));
        Session plain = manager.open(new SessionOptions(0));

        assertTrue(extended instanceof ExtendedSession);
        // An exact class check, so a subclass such as ExtendedSession would fail it.
        assertEquals(Session.class, plain.getClass());
        assertEquals(2, hostService.liveSessions.size());
        assertEquals(1, hostService.liveSessions.get(0).type);
        assertSame(manager, registry.owners.get(extended));
        assertSame(manager, registry.owners.get(plain));

        // closeAll must release both sessions at the host as well as drop them from the registry
        // and the manager.
        manager.closeAll();
        assertTrue(hostService.liveSessions.isEmpty());
        assertTrue(registry.owners.isEmpty());
        assertTrue(manager.activeSessions.isEmpty());
    }

    @Test
    public void aHostFailureComesOutOfOpenAsRemoteCallException() {
        // Binder's own transact calls onTransact in process, so this RemoteException reaches
        // SessionHost on the test thread.
        Binder failingHost = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("host gone");
            }
        };
        SessionManager manager = new SessionManager(new SessionRegistry(new SessionHost(failingHost)));
        RemoteCallException error = assertThrows(RemoteCallException.class, () -> manager.open(new SessionOptions(1)));
        // open keeps the RemoteException as the cause, with its message unchanged.
        assertEquals("host gone", error.getCause().getMessage());
    }
}
