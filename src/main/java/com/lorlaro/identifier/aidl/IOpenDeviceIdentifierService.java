/*
 * Binder contract for a remote service that reports an ID string and a limited flag. Proxy is the
 * caller's side: each method writes the interface token into a pooled Parcel, sends it with code 1
 * or 2, rethrows any remote exception and reads the reply. Stub.onTransact is the receiving side:
 * it checks the same token, calls the local getId or isLimited, and writes the result in the
 * format Proxy reads.
 */
package com.lorlaro.identifier.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenDeviceIdentifierService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimited() throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenDeviceIdentifierService {

        public static final class Proxy implements IOpenDeviceIdentifierService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final String getId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 1 must match case 1 in onTransact; flags 0 makes the call block until
                    // the reply arrives.
                    this.mRemote.transact(1, data, reply, 0);
                    // Throws here if the remote side wrote an exception instead of a result,
                    // before any value is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels return to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isLimited() throws RemoteException {
                boolean limited = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, so any nonzero value, such as the 1 that
                    // onTransact writes, reads as true.
                    if (reply.readInt() != 0) {
                        limited = true;
                    }
                    return limited;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String id;
            boolean isLimited;
            int result = 0;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // token.
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    id = getId();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                case 2:
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    isLimited = isLimited();
                    reply.writeNoException();
                    if (isLimited) {
                        result = 1;
                    }
                    reply.writeInt(result);
                    return true;
                // For this code the reply is only the token string, with no exception header
                // before it.
                case 1598968902:
                    reply.writeString("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
