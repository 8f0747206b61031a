package com.soldaren.ui.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.detail.MideRexDetailActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.sheet.square.SheetSquareFragment;
import com.soldaren.ui.tag.TagRingListActivity;
import com.soldaren.ui.user.UserLoginActivity;

import ringserver.AppServer;
import ringserver.RingServer;

/** Sheets made in the mine tab, filled and emptied in their detail; the square's sheets by tag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetsTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    /** The main screen on its mine tab, signed in with QQ. */
    private static RingToneMelnodexActivity signedIn() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        Robolectric.buildActivity(UserLoginActivity.class).setup().get()
                .findViewById(R.id.btn_qq_login).performClick();
        main.findViewById(R.id.buttonFour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean shows(View v, String text) {
        return AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppServer.texts(v).contains(text);
        });
    }

    /** The "+" of the mine tab's "my sheets" title: the new-sheet dialog, named and confirmed. */
    private static void createSheet(RingToneMelnodexActivity main, String name) {
        main.findViewById(R.id.addSheetBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sheetTitleInput)).setText(name);
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The mine tab's list, scrolled down to its sheets. */
    private static View mineSheets(RingToneMelnodexActivity main) {
        RecyclerView mine = main.findViewById(R.id.mineList);
        AppServer.await(() -> {
            mine.scrollBy(0, 2000);
            return true;
        });
        return mine;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes a sheet in the mine tab and opens its detail from there. */
    private static MideRexDetailActivity newSheetDetail(RingToneMelnodexActivity main, String name) {
        createSheet(main, name);
        View mine = mineSheets(main);
        assertTrue(shows(mine, name));
        clickText(mine, name);
        MideRexDetailActivity detail = next(main, MideRexDetailActivity.class);
        assertTrue(AppServer.await(() -> detail.findViewById(R.id.addRingBtn).isShown()));
        return detail;
    }

    /** Adds the first two rings the add-ring page's search finds for the word; gives their names. */
    private static String[] addTwoRings(MideRexDetailActivity detail, String word) {
        detail.findViewById(R.id.addRingBtn).performClick();
        AddRingActivity add = next(detail, AddRingActivity.class);
        add.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = add.findViewById(R.id.searchEdit);
        search.setText(word);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = (RecyclerView) ((View) search.getParent().getParent()).findViewById(R.id.recyclerView);
        assertTrue(AppServer.await(() -> found.getChildCount() > 2));
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = found.getChildAt(i);
            names[i] = AppServer.texts(row.findViewById(R.id.ringTitle)).trim();
            row.findViewById(R.id.addButton).performClick();
            assertTrue(AppServer.await(() -> row.findViewById(R.id.addedTip).isShown()));
        }
        return names;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ring names of a detail page as the server now gives them, in order. */
    /** The sheet opened again, once it shows {@code expected}. */
    private static String reopened(MideRexDetailActivity detail, String expected) {
        MideRexDetailActivity again = Robolectric.buildActivity(MideRexDetailActivity.class, detail.getIntent()).setup().get();
        RecyclerView list = again.findViewById(R.id.ringList);
        AppServer.await(() -> AppServer.texts(list).contains(expected));
        return AppServer.texts(list);
    }

    @Test
    public void aSheetMadeInTheMineTabShowsThereAndOnTheServer() {
        RingToneMelnodexActivity main = signedIn();
        createSheet(main, "上班路上");
        View mine = mineSheets(main);
        assertTrue(shows(mine, "上班路上"));

        // pulled down, the tab reloads the user's sheets from the server, which kept it
        int loads = Collections.frequency(server.requests(), "getMideRexList");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) mine.getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        assertTrue(AppServer.await(() -> Collections.frequency(server.requests(), "getMideRexList") > loads));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shows(mineSheets(main), "上班路上"));
    }

    @Test
    public void anEmptySheetNameIsRefused() {
        RingToneMelnodexActivity main = signedIn();
        int creates = Collections.frequency(server.requests(), "createMideRex");
        createSheet(main, "   ");
        assertEquals("请输入铃单名称", ShadowToast.getTextOfLatestToast());
        assertEquals(creates, Collections.frequency(server.requests(), "createMideRex"));
    }

    @Test
    public void twoAddedRingsShowInTheDetailNewestFirst() throws Exception {
        MideRexDetailActivity detail = newSheetDetail(signedIn(), "雨天");
        String[] added = addTwoRings(detail, "雨");
        RecyclerView list = detail.findViewById(R.id.ringList);
        assertTrue(shows(list, added[1]));
        String shown = AppServer.texts(list);
        assertTrue(shown, shown.indexOf(added[1]) < shown.indexOf(added[0]));
        String again = reopened(detail, added[0]);
        assertTrue(again, again.indexOf(added[1]) >= 0 && again.indexOf(added[1]) < again.indexOf(added[0]));
        AppServer.saveScreen(detail.getWindow().getDecorView(), "target/sheet-detail.png");
    }

    @Test
    public void aRenamedAndTaggedSheetShowsUnderItsTagOnTheSquare() {
        RingToneMelnodexActivity main = signedIn();
        MideRexDetailActivity detail = newSheetDetail(main, "草稿");
        detail.findViewById(R.id.editButton).performClick();
        SheetDetailEditActivity edit = next(detail, SheetDetailEditActivity.class);
        ((EditText) edit.findViewById(R.id.titleInput)).setText("夜跑歌单");
        View tags = edit.findViewById(R.id.tagList);
        assertTrue(shows(tags, "清晨"));
        clickText(tags, "清晨");
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(AppServer.await(edit::isFinishing));
        assertTrue(shows(detail.findViewById(R.id.sheetName), "夜跑歌单"));

        main.findViewById(R.id.buttonTwo).performClick();
        ViewPager pager = square(main).findViewById(R.id.viewPager);
        assertTrue(AppServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // the square loads a tag's page when it is first near the shown one
        pager.setCurrentItem(2, false);
        assertTrue(shows(page(pager), "夜跑歌单"));
        assertTrue(AppServer.texts(page(pager)).contains("清晨好声音"));
    }

    /** The row (a direct child of list) showing the text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppServer.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Plays the ring of the home list, then puts it on the sheet with the row's 收藏 picker. */
    private static void collect(RingToneMelnodexActivity main, String ring, String sheet) {
        View v = find(main.getWindow().getDecorView(), ring);
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView rows = (ListView) v;
        int at = rows.getFirstVisiblePosition() + rows.indexOfChild(row(rows, ring));
        rows.performItemClick(row(rows, ring), at, rows.getItemIdAtPosition(at));
        assertTrue(AppServer.await(() -> row(rows, ring).findViewById(R.id.ring_item_button1).isShown()));
        row(rows, ring).findViewById(R.id.ring_item_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int adds = Collections.frequency(server.requests(), "mideRexAddRing");
        clickText(ShadowDialog.getLatestDialog().findViewById(R.id.sheetList), sheet);
        assertTrue(AppServer.await(() -> Collections.frequency(server.requests(), "mideRexAddRing") > adds));
    }

    @Test
    public void aRingPutOnASheetWithThePickerCanBeRemovedAlone() {
        RingToneMelnodexActivity main = signedIn();
        createSheet(main, "清理");
        assertTrue(shows(mineSheets(main), "清理"));
        main.findViewById(R.id.buttonOne).performClick();
        assertTrue(shows(main.getWindow().getDecorView(), "海边的风"));
        collect(main, "清晨的鸟鸣", "清理");
        collect(main, "海边的风", "清理");

        main.findViewById(R.id.buttonFour).performClick();
        clickText(mineSheets(main), "清理");
        MideRexDetailActivity detail = next(main, MideRexDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.ringList);
        assertTrue(shows(list, "清晨的鸟鸣"));
        assertTrue(AppServer.texts(list).contains("海边的风"));
        // the playing row opens its actions; on one's own sheet "收藏" is "删除"
        clickText(list, "清晨的鸟鸣");
        View delete = row(list, "清晨的鸟鸣").findViewById(R.id.ring_item_button1);
        assertTrue(AppServer.await(delete::isShown));
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(AppServer.await(() -> !AppServer.texts(list).contains("清晨的鸟鸣")));
        assertTrue(AppServer.texts(list).contains("海边的风"));
        String again = reopened(detail, "海边的风");
        assertFalse(again, again.contains("清晨的鸟鸣"));
        assertTrue(again, again.contains("海边的风"));
    }

    /** The main screen's 铃单 tab. */
    private static View square(RingToneMelnodexActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SheetSquareFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static View page(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void theSquareListsTheSheetsOfEachTag() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.buttonTwo).performClick();
        ViewPager pager = square(main).findViewById(R.id.viewPager);
        assertTrue(AppServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // 轻音乐: most played first
        assertTrue(shows(pager, "雨天听什么"));
        String light = AppServer.texts(page(pager));
        assertTrue(light, light.indexOf("清晨好声音") < light.indexOf("林风作品集"));
        assertFalse(light.contains("DJ 夜场"));
        pager.setCurrentItem(1, false);
        assertTrue(shows(page(pager), "DJ 夜场"));
        assertFalse(AppServer.texts(page(pager)).contains("雨天听什么"));
    }

    @Test
    public void aTagOnTheSquaresSearchListsTheRingsOfItsSheets() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.buttonTwo).performClick();
        square(main).findViewById(R.id.searchButton).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        View page = search.getWindow().getDecorView();
        assertTrue(shows(page, "电音"));
        clickText(page, "电音");
        TagRingListActivity tag = next(search, TagRingListActivity.class);
        // the rings of the sheet tagged 电音 (DJ 夜场), none of the others
        View list = tag.findViewById(R.id.tag_ring_list_container);
        assertTrue(shows(list, "Night Drive"));
        assertTrue(AppServer.texts(list).contains("鼓点"));
        assertFalse(AppServer.texts(list).contains("清晨的鸟鸣"));
    }
}
