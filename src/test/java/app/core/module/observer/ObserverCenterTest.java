package app.core.module.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.listener.FinishListener;
import app.listener.RefreshListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserverCenterTest {
    private final ObserverCenter center = ObserverCenter.getInstance();
    private final List<String> calls = new ArrayList<>();

    private final FinishListener finishListener = new FinishListener() {
        @Override
        public void onFinished() {
            calls.add("finished");
            assertSame(Looper.getMainLooper(), Looper.myLooper());
        }
    };

    @After
    public void tearDown() {
        center.release();
    }

    private void notifyFinished() {
        center.notifyObservers(ObserverType.OBSERVER_LOGIN_GET_INFO, new ObserverCenter.ObserverCallback<FinishListener>() {
            @Override
            public void call() {
                observer.onFinished();
            }
        });
    }

    @Test
    public void listenerHearsOnlyItsTypeUntilUnregistered() {
        center.register(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
        center.register(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
        center.notifyObservers(ObserverType.OBSERVER_APP, new ObserverCenter.ObserverCallback<RefreshListener>() {
            @Override
            public void call() {
                observer.onRefreshEnd();
            }
        });
        assertEquals(0, calls.size());

        notifyFinished();
        assertEquals(1, calls.size());

        center.unregister(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
        notifyFinished();
        assertEquals(1, calls.size());
    }

    @Test
    public void postsRunOnTheMainLooper() throws Exception {
        center.register(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
        Thread worker = new Thread(() -> {
            center.post(ObserverType.OBSERVER_LOGIN_GET_INFO, new ObserverCenter.ObserverCallback<FinishListener>() {
                @Override
                public void call() {
                    observer.onFinished();
                }
            });
            center.post(new ObserverCenter.Callback() {
                @Override
                public void run() {
                    calls.add("posted");
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                }
            });
            center.postDelayed(500, new ObserverCenter.Callback() {
                @Override
                public void run() {
                    calls.add("delayed");
                }
            });
        });
        worker.start();
        worker.join();
        assertEquals(0, calls.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("finished", "posted"), calls);

        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("finished", "posted", "delayed"), calls);
    }

    @Test
    public void releaseDropsListenersAndPendingPosts() {
        center.register(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
        center.postDelayed(100, new ObserverCenter.Callback() {
            @Override
            public void run() {
                calls.add("delayed");
            }
        });
        center.release();

        notifyFinished();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(0, calls.size());
    }
}
