/*
 * Timer step that raises the shared upload progress by one per run, caps it at 95, stops the timer
 * there, and reports the value.
 */
package app.favorite;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
	final UploadTask task;

	ProgressTask(UploadTask uploadTask) {
		super();

		this.task = uploadTask;
	}

	@Override
	public void run() {
		task.uploader.progress++;
		if (task.uploader.progress > 95) {
			task.uploader.progress = 95;
			task.uploader.progressTimer.cancel();
		}

		task.uploader.showProgress(task.ringData, task.uploader.progress);
	}

};
