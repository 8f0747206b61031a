package com.soldaren.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.player.RingPlaylistObserver;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.utils.RingMultiEditActivity;

import app.concern.RingList;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.RingListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's ring list tab of a room: the rings of the room's sheet, with the playing one
 * marked. A tap on a ring goes to the ring listener; an empty sheet offers to add rings.
 */
public class ChatRingListFragment extends Fragment
        implements RingPlaylistObserver.RingChangeListener, RingPlaylistObserver.ModeChangeListener {

    private static final String ARG_SHEET_INFO = "extra_sheet_info";
    private static final int REQUEST_MULTI_EDIT = 101;
    /**
     * A listen-together room is set up once its sheet holds this many rings.
     */
    private static final int CREATE_RING_COUNT = 30;

    private MideRexInfo sheetInfo;
    private RingList ringList;
    /**
     * Made with the fragment, since the room screen registers the fragment for ring changes
     * before the fragment is created.
     */
    private final RingPlayListAdapter adapter = new RingPlayListAdapter();
    private View emptyView;
    private OnRingAddListener ringAddListener;
    private OnEditListener editListener;
    private boolean editMode;

    private final RingListListener ringListListener = new RingListListener() {
        @Override
        public void onRingListLoaded(boolean success, @NonNull List<RingData> appendList, @NonNull MideRexInfo sheet) {
            if (success && isThisSheet(sheet)) {
                loadRings();
            }
        }

        @Override
        public void onRingListRefreshed(@NonNull List<RingData> removeList, @NonNull MideRexInfo sheet) {
            if (isThisSheet(sheet)) {
                loadRings();
            }
        }
    };

    public static ChatRingListFragment newInstance(MideRexInfo sheetInfo) {
        ChatRingListFragment fragment = new ChatRingListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHEET_INFO, sheetInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRingAddListener(OnRingAddListener listener) {
        this.ringAddListener = listener;
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    /**
     * True once the sheet's rings are shown, so the owner can add and select rings.
     */
    public boolean isEditMode() {
        return editMode;
    }

    public boolean isCreateComplete() {
        return ringList != null && ringList.size() >= CREATE_RING_COUNT;
    }

    /**
     * Opens multi-select on the shown rings, to reorder or delete them.
     */
    public void selectRing() {
        if (ringList != null && sheetInfo != null && ringList.size() > 0) {
            RingMultiEditActivity.startFromFragment(this, ringList, sheetInfo, true, REQUEST_MULTI_EDIT);
        }
    }

    private boolean isThisSheet(MideRexInfo sheet) {
        return sheetInfo != null && sheet != null && sheet.getSheetId() == sheetInfo.getSheetId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sheetInfo = args.getParcelable(ARG_SHEET_INFO);
        }
        adapter.setClickListener(this::onRingClicked);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, ringListListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_ring_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.emptyView);
        view.findViewById(R.id.addRingButton).setOnClickListener(v -> {
            if (editListener != null) {
                editListener.onAddRingClick();
            }
        });
        loadRings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, ringListListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MULTI_EDIT && resultCode == Activity.RESULT_OK
                && RingMultiEditActivity.isOrderChanged(data) && ringList != null) {
            adapter.refreshPlayingState();
            MideRexListUtil.postAddRingsToSheet(ringList.getData(), sheetInfo, ringList.getListId(), true, null, -1);
        }
    }

    private void loadRings() {
        if (sheetInfo == null) {
            return;
        }
        MideRexListUtil.getSheetDetailNoCache(sheetInfo.getSheetId(), true, new MideRexListUtil.SheetDetailCallback() {
            @Override
            public void onDetailLoaded(@NonNull MideRexDetail sheetDetail) {
                RingList list = new RingList(ListType.LIST_TYPE.list_ring_sheet,
                        String.valueOf(sheetInfo.getSheetId()), "", false);
                list.appendAllData(sheetDetail.getList() == null ? new ArrayList<>() : sheetDetail.getList());
                showRings(list);
            }

            @Override
            public void onError(String errMsg) {
                showRings(null);
            }
        });
    }

    private void showRings(RingList list) {
        ringList = list;
        adapter.setPlayList(list);
        boolean hasRings = list != null && list.size() > 0;
        if (emptyView != null) {
            emptyView.setVisibility(hasRings ? View.GONE : View.VISIBLE);
        }
        if (hasRings && !editMode) {
            editMode = true;
            if (editListener != null) {
                editListener.onEditStart();
            }
        }
    }

    private void onRingClicked(RingData ring) {
        if (ringAddListener != null) {
            ringAddListener.onRingAdd(ring);
        }
    }

    @Override
    public void onRingChanged(RingData ring) {
        adapter.updatePlayingIndex(ring);
    }

    @Override
    public void onModeChanged(int playMode) {
        adapter.refreshPlayingState();
    }

    public interface OnRingAddListener {
        void onRingAdd(RingData ring);
    }

    public interface OnEditListener {
        void onAddRingClick();

        void onEditStart();
    }
}
