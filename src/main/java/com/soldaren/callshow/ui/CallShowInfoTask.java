/*
 * Looks up caller details for a number off the main thread and hands a CallShowItem to an
 * InfoCallback on the main thread. It first checks contacts. It then checks the ringtone
 * repository, but only when filtering is enabled and no contact name was found. Finally it adds
 * the geocoded location, the formatted number and the carrier. The callback and the context are
 * held weakly, so a pending task does not keep either alive.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.soldaren.callshow.f.ConfigManager;
import com.soldaren.callshow.model.CallShowItem;
import com.soldaren.ringtone.base.data.PersonalRingInfo;
import com.soldaren.ringtone.base.data.RingtoneRepository;

import java.lang.ref.WeakReference;

class CallShowInfoTask extends AsyncTask<String, Void, CallShowItem> {
	private WeakReference<InfoCallback> listener;
	private WeakReference<Context> contextRef;

	CallShowInfoTask(InfoCallback callback, Context context) {
		listener = new WeakReference<>(callback);
		contextRef = new WeakReference<>(context);
	}

	@Override
	protected CallShowItem doInBackground(String... params) {
		CallShowItem result = new CallShowItem();
		// params[0] must be the raw number; the task is expected to run with at least one
		// argument.
		String number = params[0];
		result.setConfigPath(number);
		Context context = contextRef.get();
		// If the context has been collected, the result carries only the unformatted number in
		// configPath.
		if (context != null) {
			Object[] contact = ContactUtils.findContact(context, number);
			if (contact != null) {
				// The contact array is read positionally: index 0 is the name, index 1 is the
				// photo bitmap and index 2 is the timestamp.
				result.setLabel((String) contact[0]);
				result.setPreview((Bitmap) contact[1]);
				result.setTimestamp((Long) contact[2]);
			}
			//开关打开且通讯录内找不到联系人名称时，从铃声库中查找
			boolean isFilterEnable = ConfigManager.getInstance().isFilterEnabled();
			boolean isContactFound = !TextUtils.isEmpty(result.getLabel());
			if (isFilterEnable && !isContactFound) {
				PersonalRingInfo personalRing = RingtoneRepository.getInstance(context).getPersonalRing(number);
				if (personalRing != null) {
					result.setIconPath(personalRing.getIconPath());
					result.setDescription(personalRing.getDescription());
				}
			}
			//加载归属地信息
			String location = PhoneNumberHelper.getGeocodedLocation(number);
			if (!TextUtils.isEmpty(location)) {
				// Turns a location such as "广东省深圳市" into "广东 深圳": the province marker becomes a
				// space and the city marker is dropped.
				location = location.replace("省", " ")
						.replace("市", "");
			}
			result.setViewPath(location);
			//格式化号码并加载运营商信息
			result.setConfigPath(ContactUtils.formatPhoneNumber(number));
			result.setTitle(PhoneNumberHelper.getCarrierName(number));
		}
		return result;
	}

	@Override
	protected void onPostExecute(CallShowItem result) {
		InfoCallback callback = listener.get();
		// Delivery is skipped silently if the callback was collected while the lookup ran.
		if (callback != null) {
			callback.onInfoLoaded(result);
		}
	}

	public interface InfoCallback {
		void onInfoLoaded(CallShowItem result);
	}
}
