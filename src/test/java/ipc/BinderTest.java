/*
 * Checks that CustomTabsService.Stub.asInterface, its proxy and a BinderProxyBase subclass pack
 * calls correctly, by running them against Binders whose onTransact plays the remote side. Each
 * call goes from proxy through transact into onTransact, which checks the interface token, reads
 * the arguments in the order the proxy wrote them and writes an exception header and a result. The
 * proxy reads that header back, so an exception written there is thrown in the caller, as the
 * warmup(-1) and echo(null) cases show.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.customtabs.CustomTabsCallback;
import support.customtabs.CustomTabsService;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /**
     * The proxy must write this exact token first, because enforceInterface in Browser throws on
     * any other.
     */
    private static final String TABS = "android.support.customtabs.ICustomTabsService";

    /** Plays the browser's side: checks the token, reads the arguments, writes the result. */
    private static class Browser extends Binder {
        final Binder callback = new Binder();
        String seen;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(TABS);
            // Only code 2 carries a long, so only code 2 can reach the refusal branch; warmup(-1)
            // gives -1 here, the reply gets a SecurityException, and the proxy rethrows it.
            long value = code == 2 ? data.readLong() : 0;
            if (value < 0) {
                reply.writeException(new SecurityException("refused"));
            } else if (code == 2) {
                reply.writeNoException();
                reply.writeInt(value == 42 ? 1 : 0);
            } else if (code == 3) {
                reply.writeNoException();
                // Compares by identity, so the answer is 1 only when the proxy wrote
                // browser.callback's binder; a null callback arrives as a null binder and gives 0.
                reply.writeInt(data.readStrongBinder() == callback ? 1 : 0);
            } else if (code == 10) {
                IBinder sender = data.readStrongBinder();
                // A nullable Bundle arrives as an int flag, 1 followed by the bundle or 0 for
                // null, so mayLaunchUrl(null, null) leaves "false null" in seen.
                Bundle bundle = data.readInt() == 1 ? Bundle.CREATOR.createFromParcel(data) : null;
                seen = (sender == callback) + " " + (bundle == null ? null : bundle.getString("url"));
                reply.writeNoException();
                reply.writeInt(1);
            }
            // Unknown codes also return true, leaving the reply empty.
            return true;
        }
    }

    @Test
    public void asInterfaceGivesNullTheLocalObjectOrAProxy() {
        assertNull(CustomTabsService.Stub.asInterface(null));
        CustomTabsService.Stub local = new CustomTabsService.Stub() {
            { attachInterface(this, TABS); }
            public boolean mayLaunchUrl(CustomTabsCallback c, Bundle b) { return false; }
            public boolean newSession(CustomTabsCallback c) { return false; }
            public boolean warmup(long value) { return false; }
            public IBinder asBinder() { return this; }
        };
        assertSame(local, CustomTabsService.Stub.asInterface(local));
        Browser browser = new Browser();
        // Browser attaches no interface, so asInterface has to wrap it in a proxy whose asBinder
        // is the Browser itself.
        CustomTabsService proxy = CustomTabsService.Stub.asInterface(browser);
        assertNotSame(browser, proxy);
        assertSame(browser, proxy.asBinder());
    }

    @Test
    public void proxyMarshalsEachCall() throws RemoteException {
        Browser browser = new Browser();
        CustomTabsService service = CustomTabsService.Stub.asInterface(browser);
        // Its binder is browser.callback, the only one that Browser's identity checks accept.
        CustomTabsCallback callback = () -> browser.callback;
        assertTrue(service.warmup(42));
        assertFalse(service.warmup(7));
        assertTrue(service.newSession(callback));
        assertFalse(service.newSession(null));
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://example.org");
        assertTrue(service.mayLaunchUrl(callback, bundle));
        assertEquals("true https://example.org", browser.seen);
        assertTrue(service.mayLaunchUrl(null, null));
        assertEquals("false null", browser.seen);
        assertThrows(SecurityException.class, () -> service.warmup(-1));
    }

    /** A proxy as BinderProxyBase's callers write one. */
    private static class EchoProxy extends BinderProxyBase {
        EchoProxy(IBinder binder) {
            super(binder, "test.Echo");
        }

        String echo(String text) throws RemoteException {
            // The echo binder's enforceInterface needs this parcel to hold the token "test.Echo"
            // ahead of the string written next.
            Parcel data = obtainRequestParcel();
            data.writeString(text);
            // The test expects exceptions from the reply header to be thrown from here, as
            // echo(null) shows; on success the caller owns the reply.
            Parcel reply = transact(1, data);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }
    }

    @Test
    public void binderProxyBaseSendsTheTokenFirstAndReadsTheReply() throws RemoteException {
        Binder echo = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("test.Echo");
                String text = data.readString();
                if (text == null) {
                    reply.writeException(new IllegalStateException("no text"));
                } else {
                    reply.writeNoException();
                    reply.writeString("echo " + text);
                }
                return true;
            }
        };
        assertEquals("echo hi", new EchoProxy(echo).echo("hi"));
        assertThrows(IllegalStateException.class, () -> new EchoProxy(echo).echo(null));

        Parcel[] reply = new Parcel[1];
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> {
                    // Keeps the reply parcel that transact was given, so the test can check that
                    // it was recycled after the failure.
                    reply[0] = (Parcel) args[2];
                    throw new DeadObjectException();
                });
        assertThrows(DeadObjectException.class, () -> new EchoProxy(dead).echo("hi"));
        // Parcel.obtain reuses recycled parcels from a pool, so a reply recycled on the
        // DeadObjectException path comes back from one of the next two obtains; it is two because
        // the data parcel may be pooled as well.
        assertTrue("reply recycled", reply[0] == Parcel.obtain() || reply[0] == Parcel.obtain());
    }
}
