/*
 * Shows a user's uploaded videos in a three-column grid and lets the user delete videos when
 * isSelf() holds. VideoAdapter, an inner class, keeps the delete-mode flag and the selected set. A
 * tap plays a video or toggles its selection, a long press enters delete mode with that item
 * selected, and each item's delete icon deletes just that item. confirmDelete blocks overlapping
 * deletes with the deleting flag and shows a dialog, and deleteVideos sends the request. The
 * result is posted through DeleteResultHandler to onDeleteResult, which removes the pending items
 * from the list model and leaves delete mode. SelectionListener tells the host about mode and
 * selection-count changes.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.concern.RingList;
import app.module.ModuleManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户的视频列表
 */
public class UserVideoFragment extends UserListFragment {
    /**
     * Set to 1 after the first successful delete, so the long-press hint toast appears only once.
     */
    private static final String PREF_KEY_DELETE_VIDEO_TIP = "pref_key_user_delete_video_tip";

    private DeleteResultHandler deleteHandler;

    private SelectionListener selectionListener;   // 选择监听器

    /**
     * Holds the set passed to the latest deleteVideos call. When the delete came from
     * deleteSelected, this is the adapter's live selectedItems set.
     */
    private Set<RingData> pendingDeleteSet;        // 待删除数据集合

    /**
     * Set in confirmDelete before the dialog opens. It is cleared on cancel, when there is no
     * usable activity, and in onDeleteResult, so a second dialog or request cannot start in the
     * meantime.
     */
    private boolean deleting;                      // 是否正在删除
    private VideoAdapter videoAdapter;             // 适配器实例


    /**
     * 调接口，删除视频
     */
    private void deleteVideos(Set<RingData> datas) {
        StringBuilder builder = new StringBuilder();

        pendingDeleteSet = datas;

        for (RingData data : datas) {
            // Joins the rids with a trailing "|". For example, rids 11 and 12 give "11|12|", in
            // the set's iteration order.
            builder.append(data.rid).append("|");
        }

        if (deleteHandler == null) {
            // The no-argument Handler constructor binds to the calling thread's looper. Here that
            // is the dialog's positive click on the UI thread, so results run on that thread.
            deleteHandler = new DeleteResultHandler(this);
        }

        showLoading();

        HttpClient2.requestWithUserCallback("uservideodel", "&rid=" + builder.toString(), new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.log(TAG, "onSuccess: " + content);
                // Only the exact body "success" counts as success. Any other body, or onFailure,
                // posts false.
                if ("success".equals(content)) {
                    if (deleteHandler != null) {
                        // The result is posted as a message instead of calling onDeleteResult
                        // directly, so it is handled on the handler's thread whatever thread runs
                        // the callback.
                        Message msg = Message.obtain();
                        msg.what = DeleteResultHandler.MSG_DELETE_RESULT;
                        msg.obj = true;
                        deleteHandler.sendMessage(msg);
                    }
                } else {
                    deliverFailure();
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Logger.log(TAG, "onFailure: code = " + errorCode + " , msg = " + msg);

                deliverFailure();
            }

            private void deliverFailure() {
                if (deleteHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = DeleteResultHandler.MSG_DELETE_RESULT;
                    msg.obj = false;
                    deleteHandler.sendMessage(msg);
                }
            }
        });
    }

    public static UserVideoFragment newInstance(String uid) {
        UserVideoFragment fragment = new UserVideoFragment();
        Bundle args = new Bundle();

        // The user id whose videos are listed is stored in the arguments under "extra_key_tuid".
        args.putString("extra_key_tuid", uid);
        fragment.setArguments(args);

        return fragment;
    }

    private void onDeleteResult(boolean success) {
        deleting = false;

        hideLoading();

        if (success) {
            if (videoAdapter != null) {
                Set<RingData> datas = pendingDeleteSet;
                ArrayList<RingData> dataList = getListModel().getData();

                if (dataList != null && datas != null) {
                    // The pending items are removed before setDeleteMode(false). When the pending
                    // set is selectedItems, leaving delete mode clears it, and a removal done
                    // afterwards would remove nothing.
                    dataList.removeAll(datas);
                }

                // setDeleteMode returns false when the adapter was already out of delete mode, as
                // after a single delete from the icon. In that case it did not refresh the list,
                // so the list is refreshed here.
                if (!videoAdapter.setDeleteMode(false)) {
                    videoAdapter.notifyDataSetChanged();
                }

                // The hint shows only until the preference has been set to 1.
                if (PrefsUtils.getIntPref(RingDDApp.getAppContext(), PREF_KEY_DELETE_VIDEO_TIP, 0) != 1) {
                    ToastUtils.show("长按可删除多条视频");
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), PREF_KEY_DELETE_VIDEO_TIP, 1);
                }
            }
        } else {
            ToastUtils.show("视频删除失败");
        }
    }

    private void confirmDelete(final Set<RingData> deleteSet) {
        if (deleting) {
            ToastUtils.show("删除中...");
            return;
        }

        // The flag is raised before the dialog is shown, so taps made while the dialog is open get
        // the "deleting" toast instead of a second dialog.
        deleting = true;

        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            deleting = false;
            return;
        }

        new ConfirmDialogBuilder(activity)
                .setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        deleting = false;
                        dialog.cancel();
                    }
                })
                .setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The positive path leaves deleting true, and onDeleteResult clears it
                        // once the request finishes.
                        dialog.cancel();
                        deleteVideos(deleteSet);
                    }
                })
                .setMessage("确定要删除选中的视频吗?")
                .show();
    }

    @NonNull
    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter is created once and reused, so isInDeleteMode and setDeleteMode act on the
        // same instance the list shows.
        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter(getContext(), getListModel());
        }
        return videoAdapter;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        // The last position spans all three columns so the footer row is full width. Every other
        // row takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == layoutManager.getItemCount() - 1) {
                    // footer fill
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        return layoutManager;
    }

    @NonNull
    @Override
    protected RingList createListModel() {
        String uid = getTuid();
        // isOtherUser is true when the logged-in uid differs from the listed one. The expiry of
        // 600000 ms is 10 minutes.
        boolean isOtherUser = !ModuleManager.getUserInfoManager().getUid().equals(uid);
        RingList list = new RingList(ListType.LIST_TYPE.list_video_user_upload, uid, isOtherUser);
        list.setExpireMillis(600000L);
        return list;
    }

    @Override
    public void onDestroyView() {
        if (deleteHandler != null) {
            // Pending result messages are dropped so onDeleteResult does not touch a destroyed
            // view.
            deleteHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public boolean isInDeleteMode() {
        return videoAdapter != null && videoAdapter.deleteMode;
    }

    public void deleteSelected() {
        // Dereferences videoAdapter directly, so this must only be called after createAdapter has
        // run. The live selection set is passed on.
        Set<RingData> selectedSet = videoAdapter.selectedItems;
        if (selectedSet.isEmpty()) {
            ToastUtils.show("请选择视频");
        } else {
            confirmDelete(selectedSet);
        }
    }


    public void setDeleteMode(boolean enable) {
        if (videoAdapter != null) {
            videoAdapter.setDeleteMode(enable);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Holds the fragment through a weak reference, so messages that arrive after the fragment is
     * collected are ignored. A message whose obj is not a Boolean is treated as a failure.
     */
    private class DeleteResultHandler extends Handler {
        private static final int MSG_DELETE_RESULT = 1;

        private final WeakReference<UserVideoFragment> fragmentRef;

        public DeleteResultHandler(UserVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            UserVideoFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }
            if (msg.what == MSG_DELETE_RESULT) {
                if (msg.obj instanceof Boolean) {
                    fragment.onDeleteResult((Boolean) msg.obj);
                } else {
                    fragment.onDeleteResult(false);
                }
            }
        }
    }


    private class VideoAdapter extends BaseListAdapter {  // 封面适配器
        /**
         * Membership is decided by RingData's equals and hashCode, since this is a HashSet.
         */
        private final Set<RingData> selectedItems = new HashSet<>();  //选中的项目
        private boolean deleteMode; // 是否处于删除模式

        private VideoAdapter(@NonNull Context context, @NonNull DDList dataList) {
            super(context, dataList);
        }

        @Override
        protected BindableViewHolder createAdViewHolder(@NonNull ViewGroup parent) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_list_video, parent, false); // 加载每一个item的控件
            return new VideoViewHolder(view);
        }

        @Override
        protected void bindItem(@NonNull RecyclerView.ViewHolder holder, RingData data) {              // 绑定封面数据
            // Binding is skipped for null data and for holders that are not video holders.
            if (data == null || !(holder instanceof VideoViewHolder)) {
                return;
            }

            ImageLoader.getInstance().displayImage(data.getVideoCoverUrl(), ((VideoViewHolder)holder).coverImage, ImageOptions.getInstance().getArtistOptions()); // 封面url
            ((VideoViewHolder)holder).scoreText.setText(CommonUtils.formatPlayCount(data.score)); // 评分

            ((VideoViewHolder)holder).checkBoxContainer.setVisibility(deleteMode ? View.VISIBLE : View.GONE);   // 复选框
            ((VideoViewHolder)holder).infoContainer.setVisibility(deleteMode ? View.GONE : View.VISIBLE);       // 评分,删除icon

            ((VideoViewHolder)holder).deleteButton.setVisibility(isSelf() ? View.VISIBLE : View.GONE); // 删除图标
            ((VideoViewHolder)holder).checkBox.setChecked(selectedItems.contains(data));               // 选中数据集合中是否包含这个数据
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // A Boolean payload, as sent by notifyItemChanged(position, true) when a selection is
            // toggled, refreshes only the checkbox and the containers, without reloading the cover
            // image. Other payloads go to super, which falls back to a full bind.
            if (!payloads.isEmpty() && payloads.get(0) instanceof Boolean && holder instanceof VideoViewHolder) {
                // getItemData expects a data position, so the adapter position is converted first.
                final int dataPos = toDataPosition(position);
                RingData data = getItemData(dataPos);

                if (data != null) {
                    ((VideoViewHolder) holder).checkBoxContainer.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                    ((VideoViewHolder) holder).infoContainer.setVisibility(deleteMode ? View.GONE : View.VISIBLE);

                    ((VideoViewHolder) holder).checkBox.setChecked(selectedItems.contains(data));
                }
                return;
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        /**
         * Returns whether the mode actually changed. Leaving delete mode clears the selection. The
         * selected count is reported only on entry, which is 1 after a long press.
         */
        private boolean setDeleteMode(boolean enable) {
            if (deleteMode != enable) {
                deleteMode = enable;

                if (!deleteMode) {
                    selectedItems.clear();
                }

                notifyDataSetChanged();

                if (selectionListener != null) {
                    selectionListener.onDeleteModeChanged(deleteMode);

                    if (deleteMode) {
                        selectionListener.onSelectedCountChanged(selectedItems.size());
                    }
                }
                return true;
            }
            return false;
        }

        private class VideoViewHolder extends RecyclerView.ViewHolder {
            private ImageView coverImage;   // 封面图片
            private TextView scoreText;     // 评分
            private ImageView deleteButton; // 删除按钮
            private CheckBox checkBox;      // 复选框
            private View checkBoxContainer; // 复选框布局
            private View infoContainer;     // 整个数据布局，用于编辑与删除模式转换时消失或出现

            private VideoViewHolder(@NonNull View itemView) {
                super(itemView);

                coverImage = itemView.findViewById(R.id.cover_image);           // 封面图片
                scoreText = itemView.findViewById(R.id.score);  // 评分
                deleteButton = itemView.findViewById(R.id.delete); // 删除按钮
                checkBox = itemView.findViewById(R.id.checkbox);           // 复选框id
                checkBoxContainer = itemView.findViewById(R.id.checkboxContain);           // 复选框布局
                infoContainer = itemView.findViewById(R.id.infoContain);       // 评分，删除的父布局

                itemView.setOnClickListener(new View.OnClickListener() {            // 添加监听事件
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be NO_POSITION during layout. getItemData then
                        // returns null, and the tap is ignored.
                        final int position = toDataPosition(getAdapterPosition());  // 获取数据位置
                        final RingData data = getItemData(position);                // 获取铃声data

                        if (data != null) {

                            if (deleteMode) {          // 删除模式复选框   设置选中的集合
                                if (selectedItems.contains(data)) {              // 已选中则取消勾选
                                    selectedItems.remove(data);
                                } else {
                                    selectedItems.add(data);                     // 未选中则加入
                                }

                                // The true payload sends this rebind down the lightweight path in
                                // onBindViewHolder.
                                notifyItemChanged(getAdapterPosition(), true);

                                if (selectionListener != null) {                 // 更新选中数量
                                    selectionListener.onSelectedCountChanged(selectedItems.size());
                                }
                            } else {                              // 非删除模式，跳转播放视频的activity
                                Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
                                // The whole list is handed over through the application object,
                                // and select_pos tells the player which item to start from.
                                RingDDApp.getInstance().putExtra("video_list", getDataList());
                                intent.putExtra("select_pos", position);
                                intent.putExtra("from_userpage", true);
                                intent.putExtra("from", "user_page");
                                startActivity(intent);
                            }
                        }
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {           // 长按事件
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the normal click does not
                        // also fire. The press selects only this item, then enters delete mode.
                        if (!deleteMode && isSelf()) {                                 // 自己的视频才能删除
                            int position = getAdapterPosition();                       // 获取位置
                            RingData data = getItemData(position);
                            if (data != null) {                                        // 如果数据不空

                                selectedItems.clear();                                 // 清空选中的数据集合
                                selectedItems.add(data);                               // 添加选中的铃声数据

                                setDeleteMode(true);                                   // 选中后就是删除模式
                                return true;
                            }
                        }
                        return false;
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        RingData data = getItemData(position);   // 通过position获取铃声数据data

                        if (data != null) {
                            // A one-item set separate from selectedItems, so deleting from the
                            // icon leaves any multi-selection untouched.
                            Set<RingData> tempSet = new HashSet<>(1);  // 建立一个数据集合
                            tempSet.add(data);
                            confirmDelete(tempSet);              // 删除该数据集合，即删除该数据
                        }
                    }
                });
            }
        }
    }

    /**
     * setDeleteMode in VideoAdapter calls onDeleteModeChanged on each mode change.
     * onSelectedCountChanged is called on each toggle and when delete mode is entered.
     */
    public interface SelectionListener {
        void onSelectedCountChanged(int count);  // 选中的数量

        void onDeleteModeChanged(boolean isInDeleteMode);   // 删除模式变化
    }
}
