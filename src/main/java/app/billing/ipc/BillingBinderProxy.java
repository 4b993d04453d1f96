/*
 * Base for Binder client proxies. It keeps the remote IBinder and its interface descriptor, and
 * starts each request parcel with that descriptor. It sends each request as a blocking two-way
 * transaction and rethrows any exception the remote side wrote into the reply.
 */
package app.billing.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BillingBinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public BillingBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    /**
     * Always recycles the request parcel. The reply is recycled here only on a RuntimeException;
     * otherwise the caller owns it and must recycle it.
     */
    public final Parcel transactAndReadException(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
