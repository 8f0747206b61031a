/*
 * Inserts groups of up to four playlist sheets (MideRexInfo) into a ring list at fixed row
 * intervals. bindView is called for each row. If no group is stored for that position, it hides
 * the slot and asks for the row's 25-row page. Each page is requested once, on a background
 * thread. The response is cut into groups that are posted back to the main thread and stored by
 * absolute row position. A later bindView of that row then shows the group. release drops pending
 * posts so late responses are discarded.
 */
package com.soldaren.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.home.FixedListHeadView;
import com.soldaren.ui.home.SheetHeadAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.concern.RingList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RingListSheetGroup {
    private static final String TAG = "RingListSheetGroup";
    private static final int GROUP_SIZE = 4;
    private final int gap;
    private final int groupsPerPage;
    /**
     * Keys are absolute list positions, e.g. 12 or 37, not group numbers.
     */
    private final SparseArray<List<MideRexInfo>> sheetGroups;
    /**
     * A page is requested at most once per instance, even if its request fails or returns nothing.
     */
    private final Set<Integer> requestedPages;
    private Handler handler;
    private RingListAdapter2 listener;
    private long sheetListId;
    /**
     * Overwritten by each response. Once false, requestSheetGroup stops issuing requests for any
     * page.
     */
    private boolean hasMore = true;

    public RingListSheetGroup(@NonNull RingListAdapter2 listener, long sheetListId) {
        requestedPages = new HashSet<>();
        sheetGroups = new SparseArray<>();
        gap = ServerConfig.getInstance().getInt("ring_sheet_ringlist_gap", 12);
        // Integer division: a gap of 12 gives 2 groups per page, and a gap above 25 gives 0
        // groups, so no sheets are asked for.
        groupsPerPage = 25 / gap;

        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.sheetListId = sheetListId;
    }

    /**
     * Called from the background load. Posting to the main looper keeps all sheetGroups writes on
     * the main thread. The inner handler check drops results that arrive after release.
     */
    private void postGroups(int page, @NonNull List<List<MideRexInfo>> all) {
        Handler h = handler;
        if (h != null) {
            h.post(() -> {
                if (handler != null) {
                    storeGroups(page, all);
                }
            });
        }
    }

    private void hideView(@NonNull View view) {
        view.setVisibility(View.GONE);
    }

    // A page covers 25 list rows; its groups go after every gap-th row of that page.
    private void storeGroups(int page, List<List<MideRexInfo>> all) {
        // Example: page 1 with gap 12 stores group 0 at row 37 and group 1 at row 49.
        int startIndex = 25 * page;
        for (int index = 0; index < all.size(); index++) {
            int sheetIndex = startIndex + (index + 1) * gap;
            Logger.log(TAG, "handleLoadSuccess: group index = " + sheetIndex);
            sheetGroups.put(sheetIndex, all.get(index));
        }
    }

    /**
     * Runs on a background thread and blocks on the signed HTTP call.
     */
    private void loadSheetData(RingList list, int page) {
        JSONObject body = new JSONObject();
        try {
            body.put("listId", list.getListId());
            CommonUtils.Carrier carrier = CommonUtils.getCarrier();
            // Carrier code sent to the server. Anything other than ct or cu is sent as cm.
            String sp = "cm";
            if (carrier == CommonUtils.Carrier.ct) {
                sp = "ct";
            } else if (carrier == CommonUtils.Carrier.cu) {
                sp = "cu";
            }
            body.put("sp", sp);
            body.put("page", page);
            body.put("sheetListIdv3", sheetListId);

            // Asks for exactly enough sheets to fill every group of the page, e.g. 2 × 4 = 8.
            body.put("pageSize", groupsPerPage * GROUP_SIZE);

            Logger.log(TAG, "loadSheetData: request body = " + body);
            JSONObject json = new JSONObject(HttpClient2.postSignedRequest("getListTopSheets", "", body, true));
            // Read before resCode is checked, so an error response without hasMore also stops
            // later requests.
            hasMore = json.optBoolean("hasMore", false);
            if (0 == json.optInt("resCode", -1)) {
                ArrayList<MideRexInfo> infos = UserDataParser.parseSheetList(json.optJSONArray("list"));
                if (!infos.isEmpty()) {

                    // Splits the flat result into fixed chunks of four. For example, 6 sheets with
                    // 2 groups give [0–3] and [4, 5]. Missing sheets leave a group short or empty,
                    // and extra sheets are dropped.
                    List<List<MideRexInfo>> all = new ArrayList<>(groupsPerPage);
                    for (int i = 0; i < groupsPerPage; i++) {
                        List<MideRexInfo> infoList = new ArrayList<>(GROUP_SIZE);
                        for (int j = i * GROUP_SIZE; j < i * GROUP_SIZE + GROUP_SIZE; j++) {
                            if (j < infos.size()) {
                                infoList.add(infos.get(j));
                            }
                        }
                        all.add(infoList);
                    }
                    postGroups(page, all);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestSheetGroup(@NonNull RingList list, int page) {
        if (!hasMore) {
            return;
        }
        if (requestedPages.contains(page)) {
            return;
        }
        // The page is marked before the background task starts, so rows of the same page bound
        // while the load is running do not send duplicates.
        requestedPages.add(page);
        ThreadUtils.runInBackground(() -> {
            loadSheetData(list, page);
        });
    }

    private void bindGroup(@NonNull RingList list, @NonNull FixedListHeadView listHeadView, List<MideRexInfo> group) {
        // Empty groups hide the slot rather than show an empty strip.
        if (group == null || group.isEmpty()) {
            hideView(listHeadView);
            return;
        }
        listHeadView.setVisibility(View.VISIBLE);

        // A recycled head view keeps its adapter and only swaps sheets. The click listener is
        // attached once, when the adapter is created, and uses the list from that bind.
        SheetHeadAdapter adapter = (SheetHeadAdapter) listHeadView.getAdapter();
        if (adapter == null) {
            adapter = new SheetHeadAdapter(listHeadView.getContext(), group);
            adapter.setOnSheetClickListener(mideRexInfo -> {
                String from = "list_sheet_" + list.getListId();
                SheetLauncher.openSheet(listHeadView.getContext(), from, mideRexInfo);
                UserActionLog.logClickSheet(mideRexInfo.getSheetId(), from, "");
            });
            listHeadView.setAdapter(adapter);
        } else {
            adapter.setSheets(group);
        }
    }

    /**
     * Clearing the handler also makes postGroups ignore loads still running in the background.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
    }

    public void bindView(@NonNull RingList list, @NonNull View convertView, int position) {
        FixedListHeadView listHeadView = ViewUtils.findViewCached(convertView, R.id.sheetGroup);
        if (listHeadView == null) {
            return;
        }
        // Every row without a group triggers the load for its page, e.g. row 30 asks for page 1.
        // This is how sheets are fetched as the list scrolls.
        List<MideRexInfo> group = sheetGroups.get(position);
        if (group == null || group.isEmpty()) {
            requestSheetGroup(list, position / 25);
            // The slot stays hidden until this row is bound again after its page's groups have
            // been stored.
            hideView(listHeadView);
        } else {
            bindGroup(list, listHeadView, group);
        }
    }
}
