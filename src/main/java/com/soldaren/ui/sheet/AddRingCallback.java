/*
 * Turns the mideRexAddRing reply into UI effects. A resCode of 0 updates the sheet's ring count,
 * stores the sheet through the list manager, tells ring-list observers the add succeeded and then
 * logs the action. Any other resCode, an unparsable body or a network failure tells the same
 * observers it failed, via AddRingFailTask. Both task classes read rings and sheetInfo back from
 * this object when observers are called.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import app.module.ModuleManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the mideRexAddRing response. quiet hides every toast, but observers are still notified
 * on each path.
 */
final class AddRingCallback implements HttpClient2.StringResultCallback {
    final boolean quiet;
    final MideRexInfo sheetInfo;
    final List<RingData> rings;
    final String from;

    AddRingCallback(boolean quiet, MideRexInfo sheetInfo, List<RingData> rings, String from) {
        this.quiet = quiet;
        this.sheetInfo = sheetInfo;
        this.rings = rings;
        this.from = from;
    }

    @Override
    public void onSuccess(String result) {
        Logger.log("MideRexListUtil", "addRingsToSheets: success - " + result);

        try {
            JSONObject res = new JSONObject(result);
            // A missing resCode defaults to -1, so only an explicit 0 counts as success.
            if (res.optInt("resCode", -1) == 0) {
                if (!quiet) {
                    ToastUtils.show("成功添加到铃单");
                }
                int newRingCount = res.optInt("ringCount", -1);
                // The count is set before the check, so a reply without ringCount leaves the
                // sheet's count at -1 and skips both the manager update and the observer call.
                sheetInfo.setRingCount(newRingCount);
                if (newRingCount != -1) {
                    ModuleManager.getMideRexListManager().updateMySheet(sheetInfo);
                    ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST,
                            new AddRingSuccessTask(this));
                }

                // Guards the get(0) below, since the action log needs at least one ring.
                if (rings.isEmpty()) {
                    return;
                }

                RingData firstData = rings.get(0);
                List<String> ridList = new ArrayList<>();
                for (Object ring : rings) {
                    RingData r = (RingData) ring;
                    ridList.add(r.rid);
                }
                // Falls back to the first rid alone if UTF-8 encoding throws.
                String ridStr = firstData.rid;
                try {
                    // ArrayList.toString gives a bracketed list, so rids 11 and 22 become "[11,
                    // 22]", which encodes to %5B11%2C+22%5D.
                    ridStr = URLEncoder.encode(ridList.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Built as query-style pairs, for example &rids=%5B11%5D&sheetId=5&from=home.
                String extraField = "&rids=" + ridStr + "&sheetId=" + sheetInfo.getSheetId() + "&from=" + from;
                UserActionLog.logSetRing(firstData.rid, 24, extraField);
                return;
            } else {
                // A non-zero resCode notifies failure first, then shows the server's resMsg.
                refreshSheetRings();
                if (!quiet) {
                    ToastUtils.show(res.optString("resMsg"));
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the body was not valid JSON.
        refreshSheetRings();
        if (!quiet) {
            ToastUtils.show("添加铃声失败");
        }
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        if (!quiet) {
            ToastUtils.show("添加铃声失败");
        }
        refreshSheetRings();
    }

    private void refreshSheetRings() {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST,
                new AddRingFailTask(this));
    }
}
