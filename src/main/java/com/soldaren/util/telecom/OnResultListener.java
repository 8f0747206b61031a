package com.soldaren.util.telecom;

import com.soldaren.util.ThreadUtils;
import com.soldaren.util.telecom.ResultBeans.BaseResult;

/**
 * Gets the result of a carrier request. onResult hands a successful result (BaseResult.isSuccess)
 * to onSuccess and any other to onFailure; subclasses override what they need.
 */
public class OnResultListener {

	public void onResult(BaseResult result) {
		if (result.isSuccess()) {
			onSuccess(result);
		} else {
			onFailure(result);
		}
	}

	public void onSuccess(BaseResult result) {
	}

	public void onFailure(BaseResult result) {
	}

	/**
	 * Calls onResult on the main thread, where the listeners show dialogs and toasts. Requests that
	 * finish on a background thread deliver their result this way.
	 */
	public void postResult(final BaseResult result) {
		ThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				onResult(result);
			}
		});
	}
}
