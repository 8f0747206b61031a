/*
 * Shows permission status in a RecyclerView as one flat sequence of rows. Position 0 is a summary
 * row, followed by an optional unfixed section (a title row plus one row per unfixed permission)
 * and then an optional fixed section laid out the same way. getItemCount, getItemViewType,
 * isUnfixedItem, isUnfixedTitle and toFixedIndex all share this position arithmetic, so any change
 * to the layout has to be made in each of them together. onCreateViewHolder picks a layout by view
 * type, and the three inner holders bind text from the two lists held by the adapter. Tapping an
 * item row maps its position back to a bean and passes it to the callback's startPermission.
 */
package com.soldaren.core.permissioncompat;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;

import java.util.List;

class PermissionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder matches to pick a
     * layout.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_TITLE = 1;
    private final int TYPE_ITEM = 2;
    /**
     * Stored as given; row positions are worked out from the current sizes of both lists on every
     * call.
     */
    private List<PermissionBean> fixedPermissions;
    private List<PermissionBean> unfixedPermissions;
    /**
     * May be null; the click handler checks it before calling.
     */
    private PermissionCallback listener;

    PermissionListAdapter(@NonNull List<PermissionBean> fixedPermission,
                          @NonNull List<PermissionBean> unfixedPermissions,
                          PermissionCallback listener) {
        this.fixedPermissions = fixedPermission;
        this.unfixedPermissions = unfixedPermissions;
        this.listener = listener;
    }

    private boolean isUnfixedItem(int position) {
        // Only the upper bound is checked, so positions 0 and 1 also pass when the unfixed list is
        // non-empty. Callers use this only for item rows and re-check the derived index. With 2
        // unfixed entries, for example, every position below 4 passes.
        return unfixedPermissions.size() > 0 && position < 2 + unfixedPermissions.size();
    }

    private boolean isUnfixedTitle(int position) {
        return unfixedPermissions.size() > 0 && position == 1;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds its entries plus one title row, and the top row is always
        // counted. For example, 2 unfixed and 3 fixed give 1 + 3 + 4 = 8 rows, and two empty lists
        // give 1.
        int itemCount = 0;
        itemCount += fixedPermissions.size() > 0 ? (fixedPermissions.size() + 1) : 0;
        itemCount += 1;//top view
        itemCount += unfixedPermissions.size() > 0 ? (unfixedPermissions.size() + 1) : 0;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        }
        // With both sections present, the titles sit at position 1 and at 2 + the unfixed size; 2
        // unfixed entries put the fixed title at 4.
        if (fixedPermissions.size() > 0 && unfixedPermissions.size() > 0) {
            if (position == 1 || position == 2 + unfixedPermissions.size()) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        } else if (fixedPermissions.size() > 0) {
            if (position == 1) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (position == 1) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is neither a top holder nor an item holder is cast and bound as a title
        // holder.
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).bindTip();
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindItem(position);
        } else {
            ((TitleViewHolder) holder).bindTitle(position);
        }
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOP) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_top_view
                    , parent, false);
            return new TopViewHolder(root);
        } else if (viewType == TYPE_TITLE) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_title
                    , parent, false);
            return new TitleViewHolder(root);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_common
                    , parent, false);
            return new ItemViewHolder(root);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title, checkedState;
        private ImageView icon;

        private void bindItem(int position) {
            // Unfixed entries start at position 2, after the top row and the unfixed title, so
            // position 3 maps to index 1.
            if (isUnfixedItem(position)) {
                int dataIndex = position - 2;
                if (dataIndex >= 0 && dataIndex < unfixedPermissions.size()) {
                    PermissionBean bean = unfixedPermissions.get(dataIndex);
                    icon.setImageResource(PermissionHelper.getIconResource(bean.getType()));
                    title.setText(PermissionHelper.getSummary(bean.getType()));

                    checkedState.setText(R.string.permissioncompat_permission_unfixed_title);
                    // Unfixed rows show the unfixed title string as their state, in a different
                    // color from fixed rows.
                    checkedState.setTextColor(Color.parseColor("#FC6E11"));
                }
            } else {
                // An index outside the fixed list is skipped without binding.
                int dataIndex = toFixedIndex(position);
                if (dataIndex >= 0 && dataIndex < fixedPermissions.size()) {
                    PermissionBean bean = fixedPermissions.get(dataIndex);
                    icon.setImageResource(PermissionHelper.getIconResource(bean.getType()));
                    title.setText(PermissionHelper.getSummary(bean.getType()));

                    checkedState.setText(R.string.permissioncompat_permission_opened_text);
                    checkedState.setTextColor(Color.parseColor("#3dcc79"));
                }
            }
        }

        // Fixed items follow the top view, the unfixed section (title + items) if any, and their own title
        private int toFixedIndex(int position) {
            // With 2 unfixed entries, position 5 gives 5 - 3 - 2 = 0, the first fixed entry; with
            // no unfixed entries, position 2 gives index 0.
            if (unfixedPermissions.size() > 0) {
                return position - 3 - unfixedPermissions.size();
            } else {
                return position - 2;
            }
        }

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.permissionIcon);
            title = (TextView) itemView.findViewById(R.id.permissionTitle);
            checkedState = (TextView) itemView.findViewById(R.id.checkedState);
            // The listener is attached to the clickView child rather than to the whole row.
            itemView.findViewById(R.id.clickView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the row is not laid out, getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1). Both branches then derive a negative index,
                    // and the range checks drop the click.
                    int position = getAdapterPosition();

                    if (isUnfixedItem(position)) {
                        position = position - 2;
                        if (position >= 0 && position < unfixedPermissions.size()) {
                            PermissionBean bean = unfixedPermissions.get(position);
                            if (listener != null) {
                                listener.startPermission(bean);
                            }
                        }
                    } else {
                        int dataIndex = toFixedIndex(position);
                        if (dataIndex >= 0 && dataIndex < fixedPermissions.size()) {
                            PermissionBean bean = fixedPermissions.get(dataIndex);
                            if (listener != null) {
                                listener.startPermission(bean);
                            }
                        }
                    }
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;

        private void bindTitle(int position) {
            // Position 1 is the unfixed title only when unfixed entries exist. Any other title
            // row, including position 1 when the unfixed list is empty, is the fixed title.
            if (isUnfixedTitle(position)) {
                titleView.setText(R.string.permissioncompat_permission_unfixed_title);
                countView.setText(String.valueOf(unfixedPermissions.size()));
            } else {
                titleView.setText(R.string.permissioncompat_permission_fixed_title);
                countView.setText(String.valueOf(fixedPermissions.size()));
            }
        }

        private TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TextView) itemView.findViewById(R.id.number);
        }
    }

    private class TopViewHolder extends RecyclerView.ViewHolder {
        private TextView unfixedTipView;

        private void bindTip() {
            if (unfixedPermissions.size() > 0) {
                // The count is formatted into the string resource. Then as many leading characters
                // as the count has digits are colored; 12 unfixed entries, for example, color the
                // first two characters.
                String tip = String.format(itemView.getContext().getString(R.string.permissioncompat_permission_unfixed_num)
                        , String.valueOf(unfixedPermissions.size()));
                SpannableStringBuilder builder = new SpannableStringBuilder(tip);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F97C21"));
                builder.setSpan(span, 0, String.valueOf(unfixedPermissions.size()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                unfixedTipView.setText(builder);
            } else {
                // With no unfixed entries the row shows the all-fixed tip and no count.
                unfixedTipView.setText(R.string.permissioncompat_permission_all_fixed_tip);
            }
        }

        private TopViewHolder(@NonNull View itemView) {
            super(itemView);
            unfixedTipView = (TextView) itemView.findViewById(R.id.unfixedTip);
        }
    }
}
