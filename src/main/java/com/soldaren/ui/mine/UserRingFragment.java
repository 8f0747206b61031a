/*
 * Lists the rings uploaded by the user whose id is in the fragment arguments, built on the list
 * handling of UserListFragment. It supplies a RingListAdapter2 that is created once, a vertical
 * linear layout, and a RingList model that runs in tourist mode when the viewed user is not the
 * signed-in user. A Timer runs a ProgressUpdateTask every 250 ms from attach to detach, and the
 * adapter reaches that task through its control provider. Resume, pause, view destruction and
 * listener registration are passed on to ListVideoManager for the adapter.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.soldaren.base.bean.ListType;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.util.widget.listvideo.ListVideoManager;

import app.module.ModuleManager;
import app.concern.RingList;

import java.util.Timer;

public class UserRingFragment extends UserListFragment {
    private RingListAdapter2 ringAdapter;
    private Timer refreshTimer;

    private ProgressUpdateTask refreshTask;

    public static UserRingFragment newInstanceWithArgs(@NonNull Bundle args) {
        UserRingFragment instance = new UserRingFragment();
        instance.setArguments(args);
        return instance;
    }

    public static UserRingFragment newInstanceForTuid(String tuid) {
        Bundle args = new Bundle();
        // The literal key matches UserMainPageV2Activity.EXTRA_KEY_TUID, so both factories give
        // the same arguments.
        args.putString("extra_key_tuid", tuid);
        return newInstanceWithArgs(args);
    }

    /**
     * Creates the timer and task when missing and runs the task at once, then every 250 ms.
     * stopRefreshTimer cancels both and clears the fields, so the next attach builds new ones; a
     * cancelled java.util.Timer cannot schedule again.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTask == null) {
            refreshTask = new ProgressUpdateTask();
        }

        if (refreshTimer != null) {
            refreshTimer.schedule(refreshTask, 0, 250);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    protected void unregisterAdapterListener() {
        super.unregisterAdapterListener();

        if (ringAdapter != null) {
            ListVideoManager.getInstance().update(false, ringAdapter);
        }
    }

    @Override
    protected void registerAdapterListener() {
        super.registerAdapterListener();

        if (ringAdapter != null) {
            ListVideoManager.getInstance().update(true, ringAdapter);
        }
    }

    @NonNull
    @Override
    protected BaseListAdapter createAdapter() {
        // Built once per fragment instance; later calls return the same adapter, so the ad
        // settings are taken from the fields only at first creation.
        if (ringAdapter == null) {
            ringAdapter = new RingListAdapter2(getContext(), getListModel());
            ringAdapter.setFragment(this);
            ringAdapter.setTargetUid(getTuid()).setControlProvider(new RingListAdapter2.ControlProvider() {
                @Override
                public ProgressUpdateTask getProgressUpdateTask() {
                    // Reads the field at call time, so the adapter gets null after onDetach has
                    // cleared the task.
                    return refreshTask;
                }
            });
            ringAdapter.setAdEnabled(adEnabled)
                    .setAdInterval(adGap)
                    .setAdStart(adStartPos);
        }

        return ringAdapter;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @NonNull
    @Override
    protected RingList createListModel() {
        // Tourist mode is on when the signed-in uid differs from the viewed tuid, as when browsing
        // another user's uploads.
        boolean isTouristMode = !ModuleManager.getUserInfoManager().getUid().equals(getTuid());

        RingList listModel = new RingList(ListType.LIST_TYPE.list_ring_user_upload, getTuid(), isTouristMode);
        // 600 * 1000 ms sets a ten-minute expiry on the list.
        listModel.setExpireMillis(600 * 1000);

        FragmentActivity activity = getActivity();
        // Hands the new model to a hosting activity that listens for it; the profile page
        // implements ListModelListener.
        if (activity instanceof ListModelListener) {
            ((ListModelListener) activity).onListModelReady(listModel);
        }

        return listModel;
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (ringAdapter != null) {
            // Observers are registered once the views exist and unregistered in onDestroyView, so
            // they follow the view's lifetime rather than the fragment's.
            ringAdapter.registerObservers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ringAdapter != null) {
            ringAdapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        startRefreshTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ringAdapter != null) {
            ringAdapter.unregisterObservers();
        }

        if (ringAdapter != null) {
            ListVideoManager.getInstance().detach(ringAdapter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        stopRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ringAdapter != null) {
            ListVideoManager.getInstance().pause(ringAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ringAdapter != null) {
            ListVideoManager.getInstance().resume(ringAdapter);
        }
    }
}
