/*
 * The Java that AIDL generates for com/soldaren/ringtone/DuoChargeInterface.aidl, written out by
 * hand because the build has no aidl tool. The interface declares no methods: callers only bind
 * to DuoChargeService and keep the binder.
 */
package com.soldaren.ringtone;

/**
 * Binder interface of DuoChargeService.
 */
public interface DuoChargeInterface extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.soldaren.ringtone.DuoChargeInterface {
		private static final java.lang.String DESCRIPTOR = "com.soldaren.ringtone.DuoChargeInterface";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a com.soldaren.ringtone.DuoChargeInterface interface,
		 * generating a proxy if needed.
		 */
		public static com.soldaren.ringtone.DuoChargeInterface asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.soldaren.ringtone.DuoChargeInterface))) {
				return ((com.soldaren.ringtone.DuoChargeInterface) iin);
			}
			return new com.soldaren.ringtone.DuoChargeInterface.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements com.soldaren.ringtone.DuoChargeInterface {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
