/*
 * Loads a ring sheet by id and hands it back as a RingList built from the sheet's entries. Ids
 * with a request in flight are kept in loadingIds, so a second call for the same id is dropped and
 * its callback never runs.
 */
package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.ui.sheet.MideRexListUtil;

import app.concern.RingList;

import java.util.HashSet;
import java.util.Set;

/**
 * 加载铃声单内容
 */
class SheetDetailLoader {

    private final Set<Long> loadingIds;

    interface SheetDetailCallback{
        void onSheetLoaded(long sheetId, RingList ringList);
    }

    public SheetDetailLoader(){
        loadingIds = new HashSet<>();
    }

    /**
     * @param sheetId 铃声单id
     * @param callback 获取到铃声单后的回调
     */
    public void loadSheetDetail(final long sheetId, final SheetDetailCallback callback){
        // 防止重复加载
        if(loadingIds.contains(sheetId)){
            return;
        }
        // Registered before the request so that a call made while it runs is seen as a duplicate;
        // both outcomes remove the id again.
        loadingIds.add(sheetId);
        MideRexListUtil.getSheetDetail(sheetId, new MideRexListUtil.SheetDetailCallback() {
            @Override
            public void onDetailLoaded(@NonNull MideRexDetail mideRex) {
                // 清除登记的记录
                loadingIds.remove(sheetId);

                if(callback != null){
                    final String listId = String.valueOf(sheetId);
                    // The list id is the sheet id as a decimal string.
                    final RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_sheet, listId, "", false);
                    // 数据存入列表
                    ringList.appendAllData(mideRex.getList());

                    // 回调给上层
                    callback.onSheetLoaded(sheetId, ringList);
                }
            }

            @Override
            public void onError(String msg) {
                // 清除登记的记录，以允许进行重试
                loadingIds.remove(sheetId);
            }
        });
    }


}
