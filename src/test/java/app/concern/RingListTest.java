package app.concern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;

import com.soldaren.base.bean.ListType;

import ringserver.AppServer;

/** List paging: a list follows the server's pages until it has no more; a failed load is reported. */
@RunWith(RobolectricTestRunner.class)
public class RingListTest {
    private final List<Integer> results = new ArrayList<>();
    private final ListLoadListener listener = (list, action) -> results.add(action);

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void pagesFollowTheServerUntilItHasNoMore() throws Exception {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listener);
        RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "1", false, "");

        list.retrieveData();
        assertTrue(AppServer.await(() -> results.size() == 1));
        assertEquals(RingList.MESSAGE_SUCCESS_RETRIEVE_NEW_DATA, (int) results.get(0));
        assertEquals(RingList.PAGE_SIZE, list.size());
        assertEquals("1001", list.get(0).rid);
        assertTrue(list.hasMoreData());

        list.retrieveData();
        assertTrue(AppServer.await(() -> results.size() == 2));
        assertEquals(30, list.size());
        assertEquals("1030", list.get(29).rid);
        assertFalse(list.hasMoreData());

        // with no more pages, asking again neither loads nor notifies
        list.retrieveData();
        Thread.sleep(1000);
        AppServer.await(() -> true);
        assertEquals(2, results.size());
    }

    @Test
    public void aListTheServerCannotAnswerReportsFailureAndStaysEmpty() throws Exception {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listener);
        AppServer.stop();
        try {
            RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "2", false, "");
            list.retrieveData();
            assertTrue(AppServer.await(() -> !results.isEmpty()));
            assertEquals(RingList.MESSAGE_FAIL_RETRIEVE_DATA, (int) results.get(0));
            assertEquals(0, list.size());
            assertFalse(list.isRetrieving());
        } finally {
            AppServer.start();
        }
    }

    @Test
    public void aReloadAfterTheCacheExpiredLoadsTheFirstPageAgain() throws Exception {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listener);
        RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "3", false, "");
        list.retrieveData();
        assertTrue(AppServer.await(() -> results.size() == 1));

        // the cached page (and the sig it came with) is now out of date; a pull to refresh reloads
        list.setExpireMillis(1);
        Thread.sleep(50);
        list.reloadData();
        assertTrue(AppServer.await(() -> results.size() == 2));
        assertFalse(list.isRetrieving());
        assertEquals(7, list.size());
        assertEquals("1003", list.get(0).rid);
    }
}
