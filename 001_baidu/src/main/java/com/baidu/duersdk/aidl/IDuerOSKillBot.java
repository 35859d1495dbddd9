/*
 * Binder interface for a service with two blocking calls, killBot and unRegisterCallBack, each
 * carrying the client's OnServerCallBack as a binder. The service extends Stub, whose onTransact
 * unpacks a request parcel and calls the matching method. Clients get an IDuerOSKillBot from
 * asInterface and call it like a local object, and Proxy writes each call into a parcel. Stub and
 * Proxy must agree on the descriptor and on the two transaction codes, or the calls fail.
 */
package com.baidu.duersdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The kill-bot service's binder interface: the client's OnServerCallBack travels as a binder.
 */
public abstract interface IDuerOSKillBot extends IInterface {
	public abstract void killBot(OnServerCallBack callBack) throws RemoteException;

	public abstract void unRegisterCallBack(OnServerCallBack callBack) throws RemoteException;

	public static abstract class Stub extends Binder implements IDuerOSKillBot {
		/**
		 * Written first into every request and checked by the stub, so both processes must use
		 * this exact string.
		 */
		private static final String DESCRIPTOR = "com.baidu.duersdk.aidl.IDuerOSKillBot";
		/**
		 * These codes travel over the binder, so renumbering them on one side only routes calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_killBot = 1;
		static final int TRANSACTION_unRegisterCallBack = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IDuerOSKillBot asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the service's own process the stub itself is returned, and calls skip the parcel
			// round trip.
			if ((iin != null) && ((iin instanceof IDuerOSKillBot)))
				return (IDuerOSKillBot) iin;
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean handled = true;
			switch (code) {
			// Answers the binder framework's descriptor query.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_killBot:
				data.enforceInterface(DESCRIPTOR);
				killBot(OnServerCallBack.Stub.asInterface(data.readStrongBinder()));
				// Lets the proxy's readException return normally.
				reply.writeNoException();
				break;
			case TRANSACTION_unRegisterCallBack:
				data.enforceInterface(DESCRIPTOR);
				unRegisterCallBack(OnServerCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
			}
			return handled;
		}

		private static class Proxy implements IDuerOSKillBot {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void killBot(OnServerCallBack callBack) throws RemoteException {
				call(TRANSACTION_killBot, callBack);
			}

			public void unRegisterCallBack(OnServerCallBack callBack) throws RemoteException {
				call(TRANSACTION_unRegisterCallBack, callBack);
			}

			// Blocking, like OnServerCallBack: readException rethrows what the service threw.
			private void call(int code, OnServerCallBack callBack) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Recycled in finally so both pooled parcels go back even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
