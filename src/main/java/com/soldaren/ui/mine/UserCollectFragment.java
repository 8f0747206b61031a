/*
 * Shows the user's collected lists in a ListView, with an empty-state view and an edit mode for
 * deleting several lists at once. The ListView uses a CollectListAdapter over the
 * "collect_ring_list" list. onCreateView builds the adapter and registers two observers, but
 * attaches the adapter and sets dataReady only once the user list manager is ready, either at once
 * or later through userRingObserver. Edit mode is refused until dataReady is set; it shows the
 * delete bar, toggles row checkboxes and counts them in selectedCount, and confirmed deletions go
 * through the user list manager. The back key, hooked in onResume, leaves edit mode first, and
 * onDestroyView resets the state and unregisters both observers.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ListLoadListener;
import app.listener.PageListener;

import java.util.List;

/**
 * 用户收藏的精选集列表
 */
public class UserCollectFragment extends Fragment {
    private final static String TAG = "UserCollectFragment";
    /**
     * Set only once the adapter is attached to the list view; setEditMode ignores every request
     * while it is false, and onDestroyView clears it so a recreated view starts over.
     */
    private boolean dataReady;                      // data是否已经加载
    private ListView listView;
    private CollectListAdapter adapter;
    private LinearLayout noDataView;

    private boolean editMode;
    private View delConfirmLayout;
    private Button cancelButton;
    private Button deleteButton;
    /**
     * Number of rows checked in edit mode, kept in step with the adapter's check states by the
     * item click listener; it drives the delete button label, e.g. two checks give "删除(2)" and
     * zero gives plain "删除".
     */
    private int selectedCount;

    /**
     * Consumes only the ACTION_DOWN of Back and only while in edit mode, turning it into leaving
     * edit mode; the up event and Back in normal mode return false and reach the activity.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editMode) {
                    Logger.d(TAG, "edit mode, key back");
                    setEditMode(false);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The counter and label are reset here as well because setEditMode resets them only when
     * entering edit mode, not when leaving it.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setEditMode(false);
            selectedCount = 0;
            deleteButton.setText("删除");
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is captured as a final list before the dialog opens, so the positive
            // button removes exactly the entries selected when Delete was pressed; with nothing
            // selected only a hint toast appears.
            final List selected = adapter.getSelectedList();
            if (selected != null && selected.size() != 0) {
                new MessageDialog.DialogBuilder(getActivity()).setTitle(R.string.hint).setMessage("确定删除选中的精选集吗？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        if (ModuleManager.getUserListManager().removeCollectsList(selected)) {
                            ToastUtils.showToast("已删除" +
                                    selected.size() + "个精选集", Toast.LENGTH_SHORT);
                            // Edit mode is left only when removal succeeds, so after a failure the
                            // checked rows stay selected for another try.
                            setEditMode(false);
                        } else {
                            ToastUtils.showToast("删除精选集失败", Toast.LENGTH_SHORT);
                        }
                        dlg.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).create().show();
            } else {
                ToastUtils.showToast("请选择要删除的精选集", Toast.LENGTH_SHORT);
            }
        }
    };

    private ListLoadListener dataUpdateObserver = new ListLoadListener() {
        public void onListLoaded(DDList list, int result) {
            Logger.d(TAG, "data update");
            // Several lists report on this channel, so only the one with id "user_collect"
            // refreshes the rows and the empty view.
            if (list != null && list.getListId().equals("user_collect")) {
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();
                // The new state is written to the adapter at the clicked position so that
                // getSelectedList in the delete listener sees the same selection the user sees.
                adapter.getCheckStates().set(position, checkBox.isChecked());
                if (checkBox.isChecked()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                if (selectedCount > 0) {
                    deleteButton.setText("删除(" + selectedCount + ")");
                } else {
                    deleteButton.setText("删除");
                }
            } else {
                // Outside edit mode the tapped entry is opened: the CollectData object is handed
                // over through the app singleton under "collectdata", and the intent carries only
                // that key as "parakey".
                CollectData cd = (CollectData)ModuleManager.getUserListManager().getListById("collect_ring_list").get(position);
                RingDDApp.getInstance().putExtra("collectdata",cd);
                Intent intent = new Intent(getActivity(), CollectRingActivity.class);
                intent.putExtra("parakey", "collectdata");
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Covers the case where the manager was not ready in onCreateView: the first "user_collect"
     * page attaches the adapter and sets dataReady, which makes edit mode available.
     */
    private PageListener userRingObserver = new PageListener() {
        @Override
        public void onPageLoaded(int page, List<RingData> list, String listId) {
            if (listId.equals("user_collect")) {
                Logger.d(TAG, "data is ready");
                updateEmptyView();
                listView.setAdapter(adapter);
                dataReady = true;
            }
        }

        @Override
        public void onListCleared() {

        }

        @Override
        public void onKeywordChanged(String listId) {

        }
    };

    private void updateEmptyView() {
        // The no-data view is shown only when "collect_ring_list" has zero entries and is hidden
        // otherwise.
        if (ModuleManager.getUserListManager().getListById("collect_ring_list").size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Does nothing when the mode is unchanged or data is not ready. Otherwise it toggles the
        // delete bar, gives the adapter the current list again and switches its row mode; entering
        // edit mode also zeroes the counter and label.
        if (this.editMode != editMode) {
            if (!dataReady) {
                return;
            }
            this.editMode = editMode;
            delConfirmLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
            adapter.setData(ModuleManager.getUserListManager().getListById("collect_ring_list"));
            adapter.setEditMode(editMode);
            if (editMode) {
                selectedCount = 0;
                deleteButton.setText("删除");
            }
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Logger.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.my_ringtone_collect, container, false);
        listView = (ListView) v.findViewById(R.id.my_ringtone_collect);
        listView.setOnItemClickListener(itemClickListener);
        DDList collectList = ModuleManager.getUserListManager().getListById("collect_ring_list");

        adapter = new CollectListAdapter(
                getActivity(),
                collectList);
        noDataView = (LinearLayout) v.findViewById(R.id.no_data);

        // If the manager is already loaded the adapter is attached now; otherwise userRingObserver
        // attaches it when the page arrives.
        if (ModuleManager.getUserListManager().isReady()) {
            Logger.d(TAG, "data is ready 1");
            listView.setAdapter(adapter);
            updateEmptyView();
            dataReady = true;
        } else {
            Logger.d(TAG, "data is not ready");
        }

        delConfirmLayout = v.findViewById(R.id.del_confirm);
        cancelButton = (Button) delConfirmLayout.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        deleteButton = (Button) delConfirmLayout.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);
        // The delete bar starts INVISIBLE, still taking layout space; setEditMode later switches
        // it only between VISIBLE and GONE.
        delConfirmLayout.setVisibility(View.INVISIBLE);

        // Registered per view and removed in onDestroyView, so callbacks arrive only while the
        // views they touch exist.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_RING, userRingObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataUpdateObserver);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        dataReady = false;
        // Edit mode is cleared directly rather than through setEditMode, so a recreated view
        // always begins in normal mode.
        editMode = false;
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_RING, userRingObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataUpdateObserver);
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        // The root view has to be focusable and hold focus to receive key events for
        // backKeyListener.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(backKeyListener);
    }
}
