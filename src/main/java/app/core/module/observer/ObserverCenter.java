package app.core.module.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.ActivityEventListener;

/**
 * The app's observer hub. Listeners are kept per ObserverType; notifyObservers calls each listener
 * of a type now when called on the main thread, and posts it there from other threads; post runs a notification or a callback later on the main
 * thread, postDelayed after a delay.
 */
public final class ObserverCenter {
    private static final ObserverCenter INSTANCE = new ObserverCenter();

    private final Map<ObserverType, List<ActivityEventListener>> observers = new EnumMap<>(ObserverType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Says what to do with each listener of a type: call() runs once per listener, which is in
     * {@link #observer} meanwhile.
     */
    public abstract static class ObserverCallback<T extends ActivityEventListener> {
        protected T observer;

        public abstract void call();
    }

    /** Work posted to the main thread. */
    public abstract static class Callback implements Runnable {
    }

    private ObserverCenter() {
    }

    public static ObserverCenter getInstance() {
        return INSTANCE;
    }

    public void register(ObserverType type, ActivityEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (observers) {
            List<ActivityEventListener> list = observers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregister(ObserverType type, ActivityEventListener listener) {
        synchronized (observers) {
            List<ActivityEventListener> list = observers.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ActivityEventListener> void notifyObservers(ObserverType type, ObserverCallback<T> callback) {
        // Listeners update views: from another thread the notification goes to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(type, callback);
            return;
        }
        List<ActivityEventListener> list;
        synchronized (observers) {
            list = observers.get(type);
        }
        if (list == null) {
            return;
        }
        synchronized (callback) {
            for (ActivityEventListener listener : list) {
                callback.observer = (T) listener;
                callback.call();
            }
            callback.observer = null;
        }
    }

    public <T extends ActivityEventListener> void post(final ObserverType type, final ObserverCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyObservers(type, callback);
            }
        });
    }

    public void post(Callback callback) {
        mainHandler.post(callback);
    }

    public void postDelayed(long delayMillis, Callback callback) {
        mainHandler.postDelayed(callback, delayMillis);
    }

    /** Drops every listener and every pending post (app exit). */
    public void release() {
        synchronized (observers) {
            observers.clear();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }
}
