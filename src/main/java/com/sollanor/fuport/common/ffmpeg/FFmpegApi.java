/*
 * Defines a Binder IPC interface for a process that runs FFmpeg commands: the caller can read its
 * pid, ask whether it is dirty, tell it to exit, and start a command with an optional
 * FFmpegCallback. Stub is the receiving side. onTransact checks the interface token, unpacks the
 * arguments, calls the abstract method and writes the result into the reply. Proxy2 is the calling
 * side. It packs each call into a Parcel, sends it through the remote IBinder and reads the reply.
 * Both sides must use the same descriptor and transaction codes.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FFmpegApi extends IInterface {
    int getPid() throws RemoteException;

    boolean isDirty() throws RemoteException;

    void exit() throws RemoteException;

    boolean runCommand(String command, FFmpegCallback callback) throws RemoteException;

    /**
     * Subclass Stub in the process that serves the calls and implement the four methods.
     * attachInterface in the constructor lets a same-process queryLocalInterface with DESCRIPTOR
     * return this object directly.
     */
    public static abstract class Stub extends Binder implements FFmpegApi {

        private static final String DESCRIPTOR = "com.sollanor.fuport.common.ffmpeg.IFFmpegApi";
        /**
         * These codes are the wire contract. Stub and Proxy2 must number the four methods alike,
         * and renumbering breaks any peer that still uses the old codes.
         */
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isDirty = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_exit = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_runCommand = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running any method.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPid: {
                    // Checks the token the proxy wrote with writeInterfaceToken. A caller that
                    // sent another descriptor gets a SecurityException instead of a call.
                    data.enforceInterface(DESCRIPTOR);
                    int pid = this.getPid();

                    reply.writeNoException();
                    reply.writeInt(pid);

                    return true;
                }
                case TRANSACTION_isDirty: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean b = this.isDirty();
                    reply.writeNoException();
                    // Booleans travel as int, 1 for true and 0 for false, and the proxy reads any
                    // nonzero value as true.
                    reply.writeInt(b ? 1 : 0);
                    return true;
                }
                case TRANSACTION_exit: {
                    data.enforceInterface(DESCRIPTOR);
                    this.exit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_runCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String command = data.readString();
                    // A null binder leaves callback null, so runCommand must accept a missing
                    // callback.
                    IBinder callbackBinder = data.readStrongBinder();
                    FFmpegCallback callback = null;
                    if (callbackBinder != null) {
                        // If the callback object lives in this process, it is used directly and
                        // calls skip IPC. Otherwise it is wrapped in a proxy that transacts back
                        // to the caller. The string must equal FFmpegCallback.Listener's
                        // DESCRIPTOR.
                        IInterface callbackInterface = callbackBinder.queryLocalInterface("com.sollanor.fuport.common.ffmpeg.IFFmpegCommandCallback");
                        if (callbackInterface != null && callbackInterface instanceof FFmpegCallback) {
                            callback = (FFmpegCallback) callbackInterface;
                        } else {
                            callback = new FFmpegCallback.Listener.FFmpegCallbackProxy(callbackBinder);
                        }
                    }
                    boolean b = this.runCommand(command, callback);
                    reply.writeNoException();
                    reply.writeInt(b ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each call blocks until the remote side replies, because flags 0 means a two-way
         * transaction.
         */
        static final class Proxy2 implements FFmpegApi {
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final int getPid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int pid;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPid, data, reply, 0);
                    // Rethrows an exception that the stub side recorded. Otherwise it consumes the
                    // writeNoException header, so it must run before the result is read.
                    reply.readException();
                    pid = reply.readInt();
                } finally {
                    // Runs even when transact throws, so both pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
                return pid;
            }

            @Override
            public final boolean isDirty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isDirty, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final void exit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exit, data, reply, 0);
                    // No return value. The reply is only checked for a remote exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean runCommand(String command, FFmpegCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    // Sends the callback's binder so the serving process can call back. For a
                    // Listener this is the Listener itself.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_runCommand, data, reply, 0);
                    reply.readException();
                    // The reply is read in the same order the stub wrote it: the exception header
                    // first, then the int.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
