/*
 * Defines a binder callback that carries one int result between processes. On the receiving side,
 * Stub.onTransact unpacks the int and calls onResult. asInterface wraps a remote binder in Proxy,
 * which writes the int into a parcel and transacts it. Both sides stamp parcels with the same
 * descriptor, and enforceInterface rejects data whose token does not match.
 */
package com.baidu.duersdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface OnServerCallBack extends IInterface {
	public abstract void onResult(int result) throws RemoteException;

	public static abstract class Stub extends Binder implements
			OnServerCallBack {
		private static final String DESCRIPTOR = "com.baidu.duersdk.aidl.OnServerCallBack";
		static final int TRANSACTION_onResult = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static OnServerCallBack asInterface(IBinder obj) {
			if (obj == null)
				return null;
			// queryLocalInterface returns the Stub itself when the caller shares its process, so
			// calls then skip parcelling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof OnServerCallBack)))
				return (OnServerCallBack) iin;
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
			// Answers a descriptor query, letting the other side check which interface this binder
			// implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_onResult:
				data.enforceInterface(DESCRIPTOR);

				int _arg0 = data.readInt();
				onResult(_arg0);
				reply.writeNoException();

				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
			}
			return handled;
		}

		private static class Proxy implements OnServerCallBack {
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

			public void onResult(int result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(result);
					mRemote.transact(
							OnServerCallBack.Stub.TRANSACTION_onResult, _data,
							_reply, 0);
					// Rethrows on the caller any exception the receiving side reported;
					// writeNoException there leaves nothing to throw.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
