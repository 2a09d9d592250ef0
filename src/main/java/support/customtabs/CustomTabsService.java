/*
 * Declares a three-call Custom Tabs service binder interface and the client plumbing to reach it.
 * Stub.asInterface returns the local object when the binder has one attached, and otherwise wraps
 * the binder in Proxy. Each Proxy method writes the interface token and its arguments, sends them
 * with a fixed transaction code, rethrows any remote exception, and reads an int as a boolean. It
 * recycles both parcels afterwards.
 */
package support.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {
    boolean mayLaunchUrl(final CustomTabsCallback customTabsCallback, final Bundle bundle) throws RemoteException;

    boolean newSession(final CustomTabsCallback customTabsCallback) throws RemoteException;

    boolean warmup(final long value) throws RemoteException;

    public abstract static class Stub extends Binder implements CustomTabsService
    {
        public static CustomTabsService asInterface(final IBinder binder) {
            if (binder == null) {
                // A null binder yields null rather than a proxy.
                return null;
            }
            // The descriptor must match the one the service side uses. A local object that is not
            // a CustomTabsService falls through to the Proxy.
            final IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (queryLocalInterface != null && queryLocalInterface instanceof CustomTabsService) {
                return (CustomTabsService)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public static CustomTabsService getDefaultImpl() {
            // Starts null; while it stays null, unhandled transactions go on to readException
            // instead of falling back.
            return Proxy.defaultImpl;
        }

        // Calls fall back to the default implementation when the remote side does not handle the transaction.
        private static class Proxy implements CustomTabsService
        {
            /**
             * Static, so one fallback serves every proxy instance.
             */
            public static CustomTabsService defaultImpl;
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean mayLaunchUrl(final CustomTabsCallback customTabsCallback, final Bundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(customTabsCallback != null ? customTabsCallback.asBinder() : null);
                    if (bundle != null) {
                        // The 1 or 0 flag tells the reader whether a Bundle follows, so a null
                        // bundle is sent as the 0 alone.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote does not handle code 10. If a default
                    // implementation is set, the call goes there with the original arguments and
                    // the reply parcel is left unread.
                    if (!this.remote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().mayLaunchUrl(customTabsCallback, bundle);
                    }
                    reply.readException();
                    // Any nonzero int counts as true: 1 gives true, 0 gives false.
                    return reply.readInt() != 0;
                }
                finally {
                    // Runs on every path, including the fallback return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(final CustomTabsCallback customTabsCallback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(customTabsCallback != null ? customTabsCallback.asBinder() : null);
                    // Same fallback rule as mayLaunchUrl, with transaction code 3.
                    if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSession(customTabsCallback);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(final long value) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Written without a presence flag, since a primitive long cannot be null.
                    data.writeLong(value);
                    // Uses transaction code 2. If the code is unhandled and no default exists, the
                    // empty reply still goes through readException and readInt.
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().warmup(value);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
