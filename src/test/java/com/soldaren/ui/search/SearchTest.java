package com.soldaren.ui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import app.module.ModuleManager;
import ringserver.AppServer;
import ringserver.RingServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @Before
    public void bindPlayer() {
        // Robolectric binds services only to binders it is given: hand it the real player service's.
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class),
                player.onBind(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchHeaderOpensSearchWhereAKeywordGivesSuggestionsAndResultsOnEachTab() throws IOException {
        RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class).setup().get();
        // the search box rolls the hot keywords; the shown one goes to the search page
        assertTrue(AppServer.await(() -> AppServer.texts(main.findViewById(R.id.textSwitcher)).contains("林风")));
        main.findViewById(R.id.search_entrance).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = open(next);
        View screen = search.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("热搜标签\n轻音乐\n")
                && AppServer.texts(screen).contains("今日热搜\n1\n林风\n")));

        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("林风");
        assertTrue(AppServer.await(() -> items(input.getAdapter()).contains("春风十里")));

        assertTrue(AppServer.await(() -> ModuleManager.getAdManager().isSearchAdReady()));
        search.findViewById(R.id.search_button).performClick();
        // the banner's apps, the first rings and the matching sheets above them
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("宝宝故事\n睡前故事每晚听")
                && AppServer.texts(screen).contains("清晨的鸟鸣") && AppServer.texts(screen).contains("林风作品集")));
        ViewPager tabs = search.findViewById(R.id.vp_search_result);
        assertTrue(AppServer.await(() -> tab(tabs, "用户").contains("林风")));
        assertTrue(AppServer.await(() -> tab(tabs, "来电视频·壁纸").contains("春风十里 花海")));
        assertTrue(AppServer.await(() -> tab(tabs, "铃单").contains("林风作品集")));
        // the news articles that mention the keyword, and no others
        assertTrue(AppServer.await(() -> tab(tabs, "视频").equals("林风新歌《春风十里》铃声上架\n铃声日报\n")));
        tab(tabs, "铃声");
        saveScreen(screen, "target/search-screen.png");
    }

    @Test
    public void theKeywordGoesToHistoryOnceAndTheClearItemEmptiesIt() {
        SearchActivity search = open(new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        for (String word : new String[] {"春风", "风", "春风"}) {
            input.setText(word);
            search.findViewById(R.id.search_button).performClick();
        }
        // newest first, a repeated keyword keeps its place, the clear item stays last
        assertArrayEquals(new String[] {"风", "春风", "清空搜索历史"}, SearchActivity.loadHistory());

        input.setText("");
        ListAdapter history = input.getAdapter();
        int last = history.getCount() - 1;
        View clearItem = history.getView(last, null, (ViewGroup) search.findViewById(R.id.content_layout));
        input.getOnItemClickListener().onItemClick(null, clearItem, last, last);
        assertArrayEquals(new String[] {"清空搜索历史"}, SearchActivity.loadHistory());
    }

    @Test
    public void suggestionsAreAskedOncePerKeywordThenComeFromTheDayCache() {
        SearchActivity search = open(new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        int asked = Collections.frequency(server.requests(), "suggest.php");
        input.setText("雨");
        assertTrue(AppServer.await(() -> items(input.getAdapter()).startsWith("吴雨,海边的风,")));
        input.setText("");
        assertEquals("清空搜索历史,", items(input.getAdapter()));
        input.setText("雨");
        assertTrue(AppServer.await(() -> items(input.getAdapter()).startsWith("吴雨,海边的风,")));
        assertEquals(asked + 1, Collections.frequency(server.requests(), "suggest.php"));
    }

    @Test
    public void ringResultsLoadTheNextPageAtTheBottomAndEndWithRelatedKeywords() {
        SearchActivity search = open(new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("雨");
        search.findViewById(R.id.search_button).performClick();
        ListView list = ringList(search);
        assertTrue(AppServer.await(() -> rows(list) == 25));

        // the user scrolls to the end of the list
        list.smoothScrollToPosition(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppServer.await(() -> rows(list) == 27));
        list.smoothScrollToPosition(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the last ring, then the words related to the keyword instead of an end line
        assertTrue(AppServer.texts(list).contains("雨歇"));
        assertTrue(AppServer.texts(list).contains("相关搜索\n吴雨\n陈晓\n"));

        // a related keyword is searched; typing afterwards gets suggestions again
        find(list, TagFlowLayout.class).getChildAt(0).performClick();
        assertTrue(AppServer.await(() -> input.getText().toString().equals("吴雨")));
        input.setText("春风");
        assertTrue(AppServer.await(() -> items(input.getAdapter()).contains("春风十里")));
    }

    @Test
    public void anEmptyInputSearchesTheHintAndWithoutOneAsksForAKeyword() {
        SearchActivity search = open(new Intent());
        search.findViewById(R.id.search_button).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.vp_search_result) != null
                && search.findViewById(R.id.vp_search_result).isShown());

        search = open(new Intent().putExtra(SearchActivity.EXTRA_DEFAULT_KEYWORD, "清晨 | DJ"));
        search.findViewById(R.id.search_button).performClick();
        View screen = search.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("清晨的鸟鸣")));
        assertEquals("清晨", SearchActivity.loadHistory()[0]);
    }

    @Test
    public void aKeywordNothingMatchesShowsNoRingsAndTheEndOfTheList() {
        SearchActivity search = open(new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("无此铃声");
        search.findViewById(R.id.search_button).performClick();
        View screen = search.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("已经到底部啦！")));
        assertEquals(0, rows(ringList(search)));
    }

    /** What the screen shows, for a person to look at. */
    private static void saveScreen(View root, String path) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static SearchActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static ListView ringList(SearchActivity search) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchRingListFragment) {
                return find(f.getView(), ListView.class);
            }
        }
        throw new AssertionError("no ring results");
    }

    /** The rings the result list holds (its other rows are headers, ads and the footer). */
    private static int rows(ListView list) {
        int rings = 0;
        for (int i = 0; i < list.getCount(); i++) {
            rings += list.getItemAtPosition(i) instanceof RingData ? 1 : 0;
        }
        return rings;
    }

    /** Turns to the result tab of that title; what it shows. */
    private static String tab(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
                return page == null ? "" : AppServer.texts(page);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String items(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            b.append(adapter.getItem(i)).append(',');
        }
        return b.toString();
    }
}
