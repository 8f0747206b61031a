/*
 * Keeps two in-memory lists of MideRexInfo sheets for the logged-in user, the ones they created
 * and the ones they favorited, and serves them through SheetView. init starts a load if the user
 * is logged in and registers a user-center observer, which empties or reloads the lists; release
 * unregisters it. loadSheets asks MideRexListUtil for both lists and copies them into the same
 * list objects that the getters hand out. Each add, remove or update matches entries by sheet id,
 * writes the changed list to the cache through saveList, then reports the change through
 * MideRexListUtil.
 */
package app.miderex;

import android.support.annotation.NonNull;

import app.listener.ResultListener;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.ui.sheet.MideRexListUtil;

import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SheetPresenter implements SheetView {

    /**
     * Sheets the user created. The field is final and is only cleared and refilled in place, so a
     * reference returned by getMySheets stays current.
     */
    private final List<MideRexInfo> mySheets = new ArrayList<>();
    private final List<MideRexInfo> favoriteSheets = new ArrayList<>();
    /**
     * Registered in init and unregistered in release. It reacts to user-center events by emptying
     * both lists or reloading them.
     */
    private ActivityEventListener observer = new ResultListener() {
        @Override
        public void onCountChanged(int count) {
            // Only empties the lists. loaded and loading keep their values, so no reload starts
            // here.
            mySheets.clear();
            favoriteSheets.clear();
        }

        @Override
        public void onResultReceived(int code, boolean isBlack, String mobile, String chargeurl) {
            // Both flags are reset first, so loadSheets does not return early on a request still
            // in flight, and the getters treat the data as not loaded until the new result
            // arrives.
            loading = false;
            loaded = false;
            mySheets.clear();
            favoriteSheets.clear();
            loadSheets(false);
        }

        @Override
        public void onCodeReceived(int type) {}

        @Override
        public void onMessageReceived(String value) {}

        @Override
        public void onNameChanged(String key, boolean flag) {}
    };
    /**
     * Set true only after a successful load. getMySheets and getFavoriteSheets start a load while
     * it is false.
     */
    private boolean loaded;
    /**
     * True while a request is in flight. loadSheets returns early while it is set, so calls from
     * this class never start a second request at the same time.
     */
    private boolean loading;

    /**
     * isRefresh is passed through to MideRexListUtil. refresh passes true, and every other caller
     * passes false.
     */
    private void loadSheets(boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        MideRexListUtil.loadUserSheetList(isRefresh, new MideRexListUtil.SheetListCallback() {
            @Override
            public void onListLoaded(@NonNull SheetListContent content) {
                loading = false;
                loaded = true;
                List<MideRexInfo> createList = content.getCreateList();
                List<MideRexInfo> favoriteList = content.getFavoriteList();
                // A null list in the result leaves its cached list untouched. A non-null one, even
                // an empty one, replaces the contents, and the update is broadcast.
                if (createList != null ) {
                    mySheets.clear();
                    mySheets.addAll(createList);
                    MideRexListUtil.notifySheetsUpdated("mine", mySheets);
                }
                if (favoriteList != null) {
                    favoriteSheets.clear();
                    favoriteSheets.addAll(favoriteList);
                    MideRexListUtil.notifySheetsUpdated("favorite", favoriteSheets);
                }
            }

            @Override
            public void onError(String error) {
                // On failure loaded goes false, so the next getter call tries the load again.
                loading = false;
                loaded = false;
            }
        });
    }

    private void saveMineList() {
        saveList("mine", mySheets);
    }
    private void saveFavoriteList() {
        saveList("favorite", favoriteSheets);
    }

    /**
     * Synchronized on the presenter, so two cache writes through this method never run at once.
     */
    private synchronized void saveList(String type, @NonNull List<MideRexInfo> sheets) {
        MideRexListUtil.cacheUserSheetList(type, sheets);
    }

    @Override
    public void release() {
        // The same observer instance passed to register in init must be passed here.
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, observer);
    }

    @Override
    public void addFavoriteSheet(@NonNull MideRexInfo sheet) {
        // A sheet whose id is already present is ignored, so this path adds no duplicate ids.
        for (MideRexInfo existed : favoriteSheets) {
            if (existed.getSheetId() == sheet.getSheetId()) {
                return;
            }
        }
        // New favorites go to the front: adding id 9 to [4, 2] gives [9, 4, 2].
        favoriteSheets.add(0, sheet);
        saveFavoriteList();

        MideRexListUtil.notifySingleSheetChanged("favorite", sheet);
    }

    @Override
    public void addMySheet(@NonNull MideRexInfo sheet) {
        for (MideRexInfo existed : mySheets) {
            if (existed.getSheetId() == sheet.getSheetId()) {
                return;
            }
        }
        mySheets.add(0, sheet);
        saveMineList();

        MideRexListUtil.notifySingleSheetChanged("mine", sheet);
    }

    @Override
    public void removeFavoriteSheet(@NonNull MideRexInfo sheet) {
        Iterator<MideRexInfo> iterator = favoriteSheets.iterator();
        MideRexInfo removed = null;
        // Stops at the first id match. If no entry matches, nothing is saved or notified.
        while (iterator.hasNext()) {
            MideRexInfo sheetTmp = iterator.next();
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                iterator.remove();
                removed = sheetTmp;
                // Lowers the stored favCount by one without going below zero: 3 becomes 2, and 0
                // stays 0.
                removed.setFavCount(removed.getFavCount() == 0 ? 0 : removed.getFavCount() - 1);
                break;
            }
        }

        if (removed != null) {
            saveFavoriteList();
            MideRexListUtil.notifySingleSheetRemoved("favorite", removed);
        }
    }

    @Override
    public void removeMySheets(@NonNull List<MideRexInfo> sheets) {
        // Each target removes at most one entry with its id. Only entries actually found are
        // collected, then saved once and announced in one batch. With targets [5, 7] and cached
        // [5, 8], only 5 is removed.
        List<MideRexInfo> removedSheets = new ArrayList<>(sheets.size());
        for (MideRexInfo target : sheets) {
            Iterator<MideRexInfo> iterator = mySheets.iterator();
            while (iterator.hasNext()) {
                MideRexInfo sheet = iterator.next();
                if (sheet.getSheetId() == target.getSheetId()) {
                    iterator.remove();
                    removedSheets.add(sheet);
                    break;
                }
            }
        }

        if (!removedSheets.isEmpty()) {
            saveMineList();
            MideRexListUtil.notifySheetsRemoved("mine", removedSheets);
        }
    }

    @Override
    public void removeFavoriteSheets(@NonNull List<MideRexInfo> sheets) {
        List<MideRexInfo> removedSheets = new ArrayList<>(sheets.size());
        for (MideRexInfo target : sheets) {
            Iterator<MideRexInfo> iterator = favoriteSheets.iterator();
            while (iterator.hasNext()) {
                MideRexInfo sheet = iterator.next();
                if (sheet.getSheetId() == target.getSheetId()) {
                    // Applies the same floor-at-zero decrement of favCount as removeFavoriteSheet
                    // before the entry is dropped.
                    sheet.setFavCount(sheet.getFavCount() == 0 ? 0 : sheet.getFavCount() - 1);
                    iterator.remove();
                    removedSheets.add(sheet);
                    break;
                }
            }
        }

        if (!removedSheets.isEmpty()) {
            saveFavoriteList();
            MideRexListUtil.notifySheetsRemoved("favorite", removedSheets);
        }
    }

    @Override
    public void updateMySheet(@NonNull MideRexInfo sheet) {
        for (MideRexInfo sheetTmp : mySheets) {
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                // Calls copyTo from the incoming sheet onto the cached instance, which stays in
                // the list. An id with no match changes, saves and notifies nothing.
                sheet.copyTo(sheetTmp);
                saveMineList();
                MideRexListUtil.notifyMySheetAdded("mine", sheetTmp);
                break;
            }
        }
    }

    @Override
    public void removeMySheet(@NonNull MideRexInfo sheet) {
        Iterator<MideRexInfo> iterator = mySheets.iterator();
        MideRexInfo removed = null;
        while (iterator.hasNext()) {
            MideRexInfo sheetTmp = iterator.next();
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                iterator.remove();
                removed = sheetTmp;
                break;
            }
        }

        if (removed != null) {
            saveMineList();
            MideRexListUtil.notifySingleSheetRemoved("mine", removed);
        }
    }

    @Override
    public void updateFavoriteSheet(@NonNull MideRexInfo sheet) {
        for (MideRexInfo sheetTmp : favoriteSheets) {
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                sheet.copyTo(sheetTmp);
                saveFavoriteList();
                MideRexListUtil.notifyMySheetAdded("favorite", sheetTmp);
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // Loads only for a logged-in user, and passes isRefresh as true.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            loadSheets(true);
        }
    }

    @Override
    @NonNull
    public List<MideRexInfo> getFavoriteSheets() {
        // Starts a load when none has succeeded yet, but returns at once. The first call may
        // therefore get an empty list that the callback fills later.
        if (!loaded) {
            loadSheets(false);
        }
        return favoriteSheets;
    }

    @Override
    public void init() {
        // Any load starts before the observer is registered.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            loadSheets(false);
        }
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, observer);
    }

    @Override
    public boolean isMySheet(@NonNull MideRexInfo sheet) {
        // A linear search that compares sheet ids only; no other field is checked.
        for (MideRexInfo sheetTmp : mySheets) {
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public List<MideRexInfo> getMySheets() {
        // Uses the same lazy load as getFavoriteSheets. The returned list is the live field, so
        // later edits by this class show through it.
        if (!loaded) {
            loadSheets(false);
        }
        return mySheets;
    }

    @Override
    public boolean isFavoriteSheet(@NonNull MideRexInfo sheet) {
        for (MideRexInfo sheetTmp : favoriteSheets) {
            if (sheetTmp.getSheetId() == sheet.getSheetId()) {
                return true;
            }
        }
        return false;
    }
}
