/*
 * Defines the Binder callback through which the FFmpeg process reports changes of its dirty flag
 * to the caller that passed it to runCommand. Listener is the receiving side: a caller subclasses
 * it, implements onDirtyChanged and passes it as a binder. FFmpegCallbackProxy is the sending side
 * and turns an onDirtyChanged call into a transaction on the remote binder.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FFmpegCallback extends IInterface {
    void onDirtyChanged(boolean isDirty) throws RemoteException;

    abstract class Listener extends Binder implements FFmpegCallback {

        /**
         * FFmpegApi.Stub looks up local callbacks by this exact string, so the two must stay
         * equal.
         */
        private static final String DESCRIPTOR = "com.sollanor.fuport.common.ffmpeg.IFFmpegCommandCallback";
        /**
         * The single method takes the first call code, and FFmpegCallbackProxy sends the same
         * code.
         */
        static final int TRANSACTION_onDirtyChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Listener() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDirtyChanged: {
                    data.enforceInterface(DESCRIPTOR);

                    // The flag arrives as an int, and any nonzero value means dirty.
                    boolean isDirty = data.readInt() != 0;
                    this.onDirtyChanged(isDirty);
                    reply.writeNoException();

                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Built by FFmpegApi.Stub when the callback binder belongs to another process.
         */
        static final class FFmpegCallbackProxy implements FFmpegCallback {
            private IBinder mRemote;

            FFmpegCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onDirtyChanged(boolean isDirty) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isDirty ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_onDirtyChanged, data, reply, 0);
                    // The call waits for the reply, and a failure in the remote listener is
                    // rethrown here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
