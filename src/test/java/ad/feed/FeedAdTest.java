package ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.ServerConfig;

import ringserver.AppServer;

/** Feed ads: the home list shows the ad SDK's feed ad at the strategy's row; closing it takes it away. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theHomeListShowsAFeedAdAtTheStrategysRowAndClosingItRemovesIt() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("清晨的鸟鸣")));
        layout(screen);
        ListView list = ringList(screen);
        assertNotNull(list);
        // the first ad takes the display row feed_ad_v3_start_pos counts from 1
        int row = list.getHeaderViewsCount() + ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6) - 1;
        // the stand-in's ad names the slot the list's ads are asked for
        String ad = "Ad " + ServerConfig.getInstance().getString("tt_ad2_feed_ad_id") + "\n";

        // the ad arrives after the list is shown: it is there once the row is shown again
        assertTrue(AppServer.await(() -> AppServer.texts(scrollAwayAndBack(screen, list, row)).contains(ad)));

        scrollAwayAndBack(screen, list, row).findViewById(R.id.closeAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(screen);
        // a closed ad keeps its row, shrunk to nothing
        assertEquals(1, list.getChildAt(row - list.getFirstVisiblePosition()).getHeight());
    }

    /** Scrolls the list to its end and back to the row at position, as a person would, and gives that row. */
    private static View scrollAwayAndBack(View screen, ListView list, int position) {
        layout(screen);
        list.setSelection(list.getCount() - 1);
        layout(screen);
        list.setSelection(position);
        layout(screen);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** The list of rings the home tab shows on screen (the pages beside it hold lists too). */
    private static ListView ringList(View v) {
        if (v instanceof ListView && v.getGlobalVisibleRect(new Rect()) && AppServer.texts(v).contains("清晨的鸟鸣")) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = ringList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
