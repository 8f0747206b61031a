package alnezo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background work in the style of AsyncTask: doInBackground runs off the main thread (see
 * PriorityTask) and its result goes to onPostExecute on the main thread.
 */
abstract class LoadTask<Params, Result> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Set once the background work has started. */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    abstract Result doInBackground(Params... params);

    /**
     * Hands result to onPostExecute on the main thread and returns it unchanged.
     */
    Result postResult(final Result result) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return result;
    }

    void onPostExecute(Result result) {
    }
}
