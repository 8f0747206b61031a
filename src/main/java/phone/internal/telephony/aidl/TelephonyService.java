package phone.internal.telephony.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.Method;

/**
 * The system telephony binder (com.android.internal.telephony.ITelephony), as far as the call
 * rejector uses it: endCall.
 */
public interface TelephonyService {

	boolean endCall() throws RemoteException;

	abstract class Stub {
		public static TelephonyService asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			return new TelephonyService() {
				@Override
				public boolean endCall() throws RemoteException {
					try {
						Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
						Object telephony = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
						Method endCall = telephony.getClass().getMethod("endCall");
						Object result = endCall.invoke(telephony);
						return !(result instanceof Boolean) || (Boolean) result;
					} catch (Exception e) {
						throw new RemoteException(e.toString());
					}
				}
			};
		}
	}
}
