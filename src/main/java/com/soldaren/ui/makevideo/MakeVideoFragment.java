/*
 * Shows the user's made videos in a three-column grid, each cell with its duration, cover, a
 * delete button and a tap-to-play handler. The adapter fetches the list registered under
 * "make_video_list" once in its constructor and reads that reference when counting and binding
 * cells. Deleting asks for confirmation, removes the entry by position through the same list
 * manager, then rebinds every cell. Opening a video puts the chosen position in the intent and the
 * whole list in the application's extras before starting VideoPlayActivity. loadData is empty, so
 * the grid's contents come only from the list manager.
 */
package com.soldaren.ui.makevideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.ui.video.VideoPlayActivity;

import app.favorite.MakeVideoList;
import app.module.ModuleManager;
import common.core.base.adapter.BaseViewHolder;

public class MakeVideoFragment extends BaseFragment {

    public static MakeVideoFragment newInstance() {
        return new MakeVideoFragment();
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setAdapter(new VideoListAdapter(getContext()));
        // Three cells per row, so position 4 lands in the second row, second column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_make_video;
    }

    private static class VideoListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private final MakeVideoList ringDataList;
        private Context context;

        public VideoListAdapter(Context context) {
            // Fetched once and kept. A null result makes getItemCount report zero, so no cell is
            // ever bound.
            this.ringDataList = (MakeVideoList) ModuleManager.getUserListManager().getListById("make_video_list");
            this.context = context;
        }

        private void deleteItem(int position, Dialog dialog) {
            // The dialog is dismissed first. notifyDataSetChanged then rebinds every cell, so each
            // click handler picks up its shifted position after the removal.
            dialog.cancel();
            ModuleManager.getUserListManager().removeRingAt("make_video_list", position);
            notifyDataSetChanged();
        }

        private void confirmDelete(int position, View view) {
            new ConfirmDialogBuilder(context).setMessage("确定要删除该视频吗？")
                    .setPositiveListener(dialog -> deleteItem(position, dialog))
                    .setNegativeListener(Dialog::cancel)
                    .show();
        }

        private void openVideo(int position, View view) {
            // The intent is built with the application context but started from the adapter's
            // context.
            Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
            intent.putExtra("from", "make_video");
            intent.putExtra("from_userpage", true);
            intent.putExtra("select_pos", position);
            // The player receives the list through the application's extras under "video_list",
            // and select_pos indexes into it.
            RingDDApp.getInstance().putExtra("video_list", ModuleManager.getUserListManager().getListById("make_video_list"));
            context.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return ringDataList == null ? 0 : ringDataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Integer division turns the stored duration into whole seconds for formatElapsedTime.
            // For example, 65999 becomes 65, shown as 01:05.
            holder.setText(R.id.local_video_duration, DateUtils.formatElapsedTime(ringDataList.get(position).duration / 1000));
            ImageView imageView = (ImageView) holder.getView(R.id.local_video_cover);
            // Each entry must be a MakeRingData, or this cast throws.
            ImageLoader.loadUrlNoPlaceholder(holder.getContext(), ((MakeRingData) ringDataList.get(position)).coverPath, imageView);
            // Both listeners capture the position at bind time, so they stay correct only because
            // deletions rebind every cell.
            holder.setOnClickListener(R.id.local_video_delete,
                    v -> confirmDelete(position,v));
            holder.itemView.setOnClickListener(v -> openVideo(position, v));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing false leaves attaching the view to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_video, parent, false);
            return new BaseViewHolder(view);
        }
    }
}
