/*
 * Backs a ListView of user rings in delete mode, where each row is a checkbox plus name, subtitle
 * and duration text. It keeps a list of checked flags indexed by row position, reset to all false
 * by the constructor and by setDataList. getView chooses the row binding from listKey,
 * "favorite_ring_list" or "make_ring_list". The row contents are read by position from the user
 * list manager's list with that id, while dataList sets only the row count and bounds. Callers
 * read or change selection through getCheckedStates and getCheckedPositions.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ViewUtils;
import com.soldaren.util.PrefsUtils;

import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

public class RingListAdapter extends BaseAdapter {
    private Context context;
    private DDList dataList;
    private String listKey;
    /**
     * getView reads this list at every row position, so it needs one entry per item in dataList.
     */
    private List<Boolean> checkedStates;  //选中的集合

    public RingListAdapter(Context context, DDList list, String listKey) {
        this.context = context;
        this.dataList = list;
        this.listKey = listKey;

        checkedStates = new ArrayList<>();
        for (int i=0; i<list.size(); i++) {
            checkedStates.add(false);  // 每项数据对应一个勾选状态
        }
    }

    /**
     * Returns null, not an empty list, when nothing is checked. For example, the flags [false,
     * true, true] give [1, 2].
     */
    public List<Integer> getCheckedPositions() {  // 获取勾选的position
        List<Integer> positions = null;
        for (int i=0; i<checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                if (positions == null) {
                    positions = new ArrayList<>();
                }
                positions.add(i);
            }
        }

        return positions;
    }
    /**
     * Returns the live list, not a copy. Flags the caller sets here are what getView shows and
     * what getCheckedPositions reports.
     */
    public List<Boolean> getCheckedStates() {  // 获取复选框集合
        return checkedStates;
    }



    /**
     * Resets every flag to false. When the new list is empty, checkedStates ends up empty. The
     * method does not call notifyDataSetChanged, so the caller has to refresh the ListView.
     */
    public void setDataList(DDList list) {

        dataList = list;
        checkedStates.clear();
        if (list.size() > 0 ) {
            checkedStates.clear();
            checkedStates = null;
            checkedStates = new ArrayList<Boolean>();
            for (int i=0; i<list.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry from dataList, whereas getView renders rows from the user list
        // manager's list.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items shift.
        return position;
    }

    private void bindFavoriteView(View view,  int position) {            // 绑定收藏铃声界面   listkey = favorite_ring_list
        // Row i shows element i of the manager's favorites list, so that list's order must match
        // dataList for the checkbox and text to describe the same ring.
        RingData ringData = (RingData) ModuleManager.getUserListManager().getListById("favorite_ring_list").get(position); // 获取收藏铃声

        RingData data = ringData;
        TextView name = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
        TextView artist = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
        TextView duration = (TextView) ViewUtils.findViewCached(view, R.id.item_duration);
        name.setText(ringData.name);
        artist.setText(ringData.artist);
        // Converts the duration in seconds to mm:ss. For example, 125 becomes "02:05".
        duration.setText(String.format("%02d:%02d", data.duration/60, data.duration%60));
        // INVISIBLE hides a zero duration but keeps its space in the row layout.
        if (data.duration == 0) {
            duration.setVisibility(View.INVISIBLE);
        } else {
            duration.setVisibility(View.VISIBLE);
        }

        PrefsUtils.getStringPrefOrDefault(context, "user_ring_phone_select", "ringtoneduoduo_not_set");
        PrefsUtils.getStringPrefOrDefault(context, "user_ring_alarm_select", "ringtoneduoduo_not_set");
        PrefsUtils.getStringPrefOrDefault(context, "user_ring_notification_select", "ringtoneduoduo_not_set");

    }
    private void bindMakeRingView(View view, int position) {           // 绑定自编铃声
        MakeRingData data = (MakeRingData) ModuleManager.getUserListManager().getListById("make_ring_list").get(position);
        if (null == data) {
            return;
        }

        TextView name = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
        TextView artist = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
        TextView duration = (TextView) ViewUtils.findViewCached(view, R.id.item_duration);
        name.setText(data.name);
        artist.setText(data.makeDate);
        String uploadStr = "";
        // A nonzero upload shows the success text. When upload is 0, the percent field decides the
        // text: -1 means an error, 0 means no text, and any other value shows the uploading text
        // plus the percent, such as 42 giving "42%".
        if (0 == data.upload) {
            if (-1 == data.percent) { // 上传出错
                uploadStr = context.getResources().getString(R.string.upload_error);
            } else if (0 == data.percent) { // 还没开始上传
                uploadStr = "";
            } else { // 正在上传
                uploadStr = context.getResources().getString(R.string.uploading) + String.valueOf(data.percent) +"%";
            }
        } else {
            uploadStr = context.getResources().getString(R.string.upload_suc);
        }
        // The upload status is appended only for a logged-in user. For example, a 65-second
        // uploaded ring shows "01:05" followed by a space and the success text.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            duration.setText(String.format("%02d:%02d %s", data.duration/60, data.duration%60, uploadStr));
        } else {
            duration.setText(String.format("%02d:%02d", data.duration/60, data.duration%60));
        }

        if (data.duration == 0) {
            duration.setVisibility(View.INVISIBLE);
        } else {
            duration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position outside dataList returns convertView unchanged, which may be null.
        if (dataList == null || position >= dataList.size()) {
            return convertView;
        }
        if (null == convertView) {
            // The row layout is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.ring_item_delete_mode, parent, false);
        }
        CheckBox checkBox = (CheckBox) ViewUtils.findViewCached(convertView, R.id.checkbox);
        // The checkbox is reset on every call because a recycled row still shows the state of its
        // previous position.
        checkBox.setChecked(checkedStates.get(position));

        // For any other listKey, only the checkbox is bound.
        if (listKey.equals("favorite_ring_list")) {                 //收藏列表
            bindFavoriteView(convertView, position);
        } else if (listKey.equals("make_ring_list")) {
            bindMakeRingView(convertView, position);
        }

        return convertView;
    }
}
