/*
 * Observer callback run when rid generation asks for phone verification: it clears the ring's
 * upload state, percent and rid, then passes the ring to onRingDataAdded.
 */
package app.favorite;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.listener.RingDataListener;

class LoginRequiredTask extends ObserverCenter.ObserverCallback<RingDataListener> {
	final UploadTask task;

	LoginRequiredTask(UploadTask uploadTask) {
		super();

		task = uploadTask;
	}

	@Override
	public void call() {
		Logger.info("RingUploader", "需要验证手机号");
		task.ringData.upload = 0;
		task.ringData.percent = 0;
		task.ringData.rid = "";
		observer.onRingDataAdded(task.ringData);
	}
};
