/*
 * Base for Binder client proxies. A subclass takes a request parcel already headed by the
 * interface descriptor, writes its arguments, then hands it to transact, which returns the reply.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface
{
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    // Always recycles the request parcel; the caller owns the returned reply.
    protected final Parcel transact(final int code, final Parcel parcel) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            // Throws any exception the remote side wrote, so callers receive only successful
            // replies.
            reply.readException();
            return reply;
        }
        catch (RuntimeException | RemoteException e) {
            // Recycled here only on failure; on success the caller owns the reply.
            reply.recycle();
            throw e;
        }
        finally {
            parcel.recycle();
        }
    }
}
