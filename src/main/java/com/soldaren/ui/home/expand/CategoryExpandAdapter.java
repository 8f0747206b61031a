/*
 * Lays out a four-column grid with a "selected" title, the selected categories, and then, only
 * when any remain, a second title followed by the unselected ones. Taps move entries between the
 * two lists in place, with targeted notify calls. Edit mode is toggled from the first title or by
 * long-pressing a selected item. In edit mode, rows that are not fixed shake, show a close button
 * and can be dragged through a DragListener supplied by the host. Shaking holders are tracked so
 * they can all be stopped together.
 */
package com.soldaren.ui.home.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.soldaren.base.bean.TopListData;
import com.soldaren.ringdyd.R;

import common.core.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions map as follows: 0 is the first title, 1..n are the selected items, n+1 is the second
 * title and n+2 onward are the unselected items. For example, 3 selected and 2 unselected give a
 * count of 7, with titles at 0 and 4.
 */
class CategoryExpandAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    static final int TYPE_TITLE = 1;
    static final int TYPE_ITEM = 2;
    private final Context context;
    private final List<TopListData> selectedList;
    private final List<TopListData> unselectedList;
    private TopListData currentTopData;
    private boolean editing;
    /**
     * Holders currently running the shake animation, so clearAnimations() can stop them all.
     */
    private List<RecyclerView.ViewHolder> draggingHolders = new ArrayList<>();
    private ItemClickListener clickListener;
    private EditListener editListener;
    private DragListener dragListener;

    CategoryExpandAdapter(@NonNull Context context, @NonNull List<TopListData> selectedList, @NonNull List<TopListData> unselectedList, TopListData currentTopData) {
        this.context = context;
        this.currentTopData = currentTopData;
        this.selectedList = selectedList;
        this.unselectedList = unselectedList;
    }

    private void addToSelected(TopListData data, @NonNull BaseViewHolder viewHolder) {
        if (unselectedList.contains(data)) {
            unselectedList.remove(data);
            selectedList.add(data);
            // The second title sat at old size + 1, which now equals selectedList.size(). With 3
            // selected and 1 unselected, it is removed at position 4.
            if (unselectedList.isEmpty()) {
                // 未选列表已空，移除第二个标题
                notifyItemRemoved(selectedList.size());
            }
            // Moves the row to the end of the selected block. With the new size 4, it lands at
            // position 4, just before the second title if one remains.
            notifyItemMoved(viewHolder.getAdapterPosition(), selectedList.size());
            notifyItemChanged(selectedList.size());
        }
    }

    /**
     * A selected item opens it, or removes it while editing. An unselected item is always added.
     */
    private void onItemClick(boolean selected, TopListData data, BaseViewHolder viewHolder, View v) {
        if (selected) {
            if (editing) {
                moveToUnselected(data, viewHolder);
            } else if (clickListener != null) {
                clickListener.onItemClick(data);
            }
        } else {
            addToSelected(data, viewHolder);
        }
    }

    /**
     * Long-press handler. Returning true consumes the press.
     */
    private boolean startEditing(View v) {
        editing = true;
        refresh();
        return true;
    }

    private void toggleEditing(View v) {
        editing = !editing;
        refresh();
    }

    /**
     * Stops shaking first, because full rebinding restarts it only for rows that should shake.
     */
    private void refresh() {
        clearAnimations();
        if (editListener != null) {
            editListener.onEditChanged(editing);
        }
        notifyDataSetChanged();
    }

    /**
     * index is relative to the chosen list, already adjusted for the title positions.
     */
    private void bindItem(@NonNull BaseViewHolder viewHolder, boolean selected, int index) {
        final TopListData data = selected ? selectedList.get(index) : unselectedList.get(index);
        // Selected items use one of two colors depending on fixed. Outside editing, the item
        // matching the current selection by id and type is highlighted instead. Unselected items
        // always use the black text color.
        viewHolder.setText(R.id.tabName, data.name)
                .setVisibility(R.id.addButton, selected ? View.GONE : View.VISIBLE)
                .setBackgroundRes(R.id.tabName, selected ? R.drawable.shape_category_edit_item_bkg : R.drawable.shape_category_edit_unselected_item_bkg)
                .setTextColor(R.id.tabName, selected ? (editing ? Color.parseColor((data.fixed == 1) ? "#8A8A8A" : "#4A4A4A")
                        : ((currentTopData != null && currentTopData.id == data.id && data.type != null && data.type.equals(currentTopData.type)) ? ContextCompat.getColor(viewHolder.getContext(), R.color.text_green)
                        : Color.parseColor((data.fixed == 1) ? "#8A8A8A" : "#4A4A4A")))
                        : ContextCompat.getColor(viewHolder.getContext(), R.color.text_black))
                .setVisibility(R.id.closeButton, selected && editing && data.fixed != 1 ? View.VISIBLE : View.GONE)
                .setOnItemClickListener(v -> {
                    onItemClick(selected, data, viewHolder, v);
                })
                .setOnItemLongClickListener(selected && !editing ? (v -> startEditing(v)) : null)
                .setOnTouchListener(R.id.tabName, selected && editing && data.fixed != 1 ? new View.OnTouchListener() {
                    // The touch listener handles only selected, non-fixed items in edit mode. It
                    // keeps its own start point and moved flag for each gesture.
                    private float startX, startY;
                    private boolean moved;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Claims the gesture at once so later moves and the release reach this
                        // listener.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startX = event.getX();
                            startY = event.getY();
                            moved = false;
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // A move of more than 3 pixels on either axis counts as a drag. It
                            // starts only once per gesture.
                            if (Math.abs(event.getX() - startX) > 3 || Math.abs(event.getY() - startY) > 3) {
                                if (!moved) {
                                    moved = true;
                                    if (dragListener != null) {
                                        dragListener.onStartDrag(viewHolder);
                                    }
                                }
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A release without a drag acts as a tap and moves the item to the
                            // unselected list.
                            if (!moved) {
                                moveToUnselected(data, viewHolder);
                            }

                        }
                        return true;
                    }
                } : null);

        // Fixed items never shake, which matches canDrag() refusing them.
        if (editing && selected && data.fixed != 1) {
            startShake(viewHolder);
        }
    }

    /**
     * selected picks between the first and second title. Only the first shows the edit button.
     */
    private void bindTitle(@NonNull BaseViewHolder viewHolder, boolean selected) {
        viewHolder.setText(R.id.title, selected ? "我的标签" : "为你推荐")
                .setText(R.id.tip, selected ? (editing ? "拖拽可以排序" : "点击进入列表") : "点击添加标签")
                .setText(R.id.editButton, editing ? "完成" : "编辑")
                .setVisibility(R.id.editButton, selected ? View.VISIBLE : View.GONE)
                .setOnClickListener(R.id.editButton, selected ? v -> toggleEditing(v) : null);
    }

    private void moveToUnselected(TopListData data, @NonNull BaseViewHolder viewHolder) {
        // Fixed items can never be removed from the selected list.
        if (data.fixed == 1) {
            return;
        }
        if (selectedList.contains(data)) {
            selectedList.remove(data);
            unselectedList.add(0, data);
            // After removal, selectedList.size() + 2 is the first unselected position, where the
            // entry was inserted at index 0. For example, 4 selected become 3, the title sits at 4
            // and the row moves to 5. When the unselected list was empty, the second title comes
            // back first, at the end.
            if (unselectedList.size() == 1) {
                notifyItemInserted(selectedList.size() + 2);
            }
            notifyItemMoved(viewHolder.getAdapterPosition(), selectedList.size() + 2);
            notifyItemChanged(selectedList.size() + 2);
        }
    }

    void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public int getItemCount() {
        // With no unselected items, the second title is dropped too.
        if (unselectedList.isEmpty()) {
            return selectedList.size() + 1;
        }
        return selectedList.size() + unselectedList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The second title exists only when unselected items remain. Otherwise position n + 1 is
        // out of range.
        if (position == 0 || (position == selectedList.size() + 1 && !unselectedList.isEmpty())) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Called from the item animator when an animation ends, so a rebound holder starts from zero
     * rotation.
     */
    void resetDragging(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.animate().cancel();
        viewHolder.itemView.setRotation(0);
        draggingHolders.remove(viewHolder);
    }

    /**
     * Stops every tracked holder and empties the list.
     */
    void clearAnimations() {
        for (RecyclerView.ViewHolder holder : draggingHolders) {
            holder.itemView.animate().cancel();
            holder.itemView.setRotation(0);
        }
        draggingHolders.clear();
    }

    /**
     * Outside edit mode this does nothing, so the item animator's restart is harmless once editing
     * ends.
     */
    void startShake(RecyclerView.ViewHolder viewHolder) {
        if (!editing) {
            return;
        }
        View v = viewHolder.itemView;
        if (!draggingHolders.contains(viewHolder)) {
            draggingHolders.add(viewHolder);
        }

        ViewPropertyAnimator animator = v.animate();
        // Starting at -1 and rotating by +2 makes the row swing between -1 and +1 degrees.
        v.setRotation(-1);
        animator
                .setDuration(150)
                .rotationBy(2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The repeat settings are applied once the animation starts, and only when
                        // it is a ValueAnimator. REVERSE mode makes it swing back and forth.
                        if (animation instanceof ValueAnimator) {
                            ((ValueAnimator) animation).setRepeatCount(Integer.MAX_VALUE / 2);
                            ((ValueAnimator) animation).setRepeatMode(ValueAnimator.REVERSE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clears the listener so a later animation on the same view does not
                        // inherit this one.
                        animator.setListener(null);
                        v.setRotation(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        animator.setListener(null);
                        v.setRotation(0);
                    }
                })
                .start();
    }

    @NonNull
    List<TopListData> getSelectedList() {
        return selectedList;
    }

    /**
     * Header rows and unselected rows fail this check. An unselected row's index runs past
     * selectedList.size(), so it is rejected.
     */
    boolean canDrag(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder && holder.getItemViewType() == TYPE_ITEM) {
            int index = holder.getAdapterPosition() - 1;
            return index >= 0 && index < selectedList.size() && selectedList.get(index).fixed != 1;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        if (position == 0) {
            bindTitle(viewHolder, true);
        } else if (unselectedList.isEmpty()) {
            bindItem(viewHolder, true, position - 1);
        } else if (position == selectedList.size() + 1) {
            bindTitle(viewHolder, false);
        } else if (position <= selectedList.size()) {
            bindItem(viewHolder, true, position - 1);
        } else {
            // The unselected index skips the n selected rows and the two titles. With 3 selected,
            // position 5 maps to index 0.
            bindItem(viewHolder, false, position - selectedList.size() - 2);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_TITLE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_expand_title, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_expand, parent, false);
        }
        return new BaseViewHolder(itemView, context);
    }

    /**
     * Refreshes only on an actual change, so repeated calls with the same value do not rebind.
     */
    void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;
            refresh();
        }
    }

    void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    interface ItemClickListener {
        void onItemClick(TopListData data);
    }

    interface EditListener {
        void onEditChanged(boolean editing);
    }

    interface DragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
