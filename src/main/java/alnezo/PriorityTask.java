/*
 * Runs a LoadTask's background work: flags the task as invoked, drops the thread to background
 * priority, then hands doInBackground's result to postResult and returns its value.
 */
package alnezo;

import android.os.Process;

class PriorityTask extends AbstractCallable {
    final LoadTask owner;

    PriorityTask(LoadTask loadTask) {
        this.owner = loadTask;
    }

    @Override
    public Object call() throws Exception {
        this.owner.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LoadTask loadTask = this.owner;
        return loadTask.postResult(loadTask.doInBackground(this.params));
    }
}
