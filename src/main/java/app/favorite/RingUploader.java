/*
 * Starts ring uploads and reports their state to OBSERVER_RING_UPLOAD listeners.
 * uploadWithCopywriting announces the ring as saved, then runs an UploadTask on a worker thread.
 * That task resets progress, starts progressTimer and ends with onUploadSuccess or
 * onUploadCancelled, both of which stop the timer.
 */
package app.favorite;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.util.ThreadUtils;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.RingDataListener;

import java.util.Timer;

public class RingUploader {
	private static final String LOG_TAG = "RingUploader";

	/**
	 * Each UploadTask run replaces these two fields, and ProgressTask updates them from the timer
	 * thread.
	 */
	Timer progressTimer;
	int progress;

	final void onUploadCancelled(final MakeRingData ringData) {
		progressTimer.cancel();
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverCenter.ObserverCallback<RingDataListener>() {
			@Override
			public void call() {
				ringData.upload = 0;
				// -1 marks a cancelled upload, unlike the 0 to 95 values sent while progressing.
				ringData.percent = -1;
				ringData.rid = "";
				observer.onRingDataDeleted(ringData);
			}
		});
	}

	final void showProgress(final MakeRingData ringData, final int percent) {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverCenter.ObserverCallback<RingDataListener>() {
			@Override
			public void call() {
				ringData.upload = 0;
				ringData.percent = percent;
				observer.onRingDataMoved(ringData, percent);
			}
		});
	}

	/**
	 * Marks the ring uploaded, sets percent to 100 and stores the server rid.
	 */
	final void onUploadSuccess(final MakeRingData ringData, final String rid) {
		progressTimer.cancel();
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverCenter.ObserverCallback<RingDataListener>() {
			@Override
			public void call() {
				ringData.upload = 1;
				ringData.percent = 100;
				ringData.rid = rid;
				observer.onRingDataUpdated(ringData);
			}
		});
	}

	public void upload(MakeRingData ringData, String extraParams) {
		uploadWithCopywriting(ringData, extraParams, false);
	}

	public void uploadWithCopywriting(final MakeRingData ringData, final String extraParams, final boolean withCopywriting) {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverCenter.ObserverCallback<RingDataListener>() {
					@Override
					public void call() {
						observer.onRingDataSaved(ringData);
					}
				});

		ThreadUtils.execute(new UploadTask(this, ringData, extraParams, withCopywriting));
	}
}
