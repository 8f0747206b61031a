/*
 * Lists charge-related permissions in a RecyclerView: a tip header, then an unfixed section and an
 * opened section. Each section is a title row followed by one row per permission, and a section is
 * left out when its list is empty. Every row kind is derived from the position and the two list
 * sizes, which the holders use to map a position back to a list index. A click on any permission
 * row passes its PermissionBean to the listener.
 */
package com.soldaren.charge;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.permissioncompat.PermissionHelper;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.ringdyd.R;

import java.util.List;

class PermissionFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type codes returned by getItemViewType and used to pick the layout in
	 * onCreateViewHolder.
	 */
	private final int typeTop = 0;
	private final int typeTitle = 1;
	private final int typeItem = 2;

	private List<PermissionBean> openedPermissions;
	private List<PermissionBean> unfixedPermissions;
	private ChargePermissionListener listener;
	PermissionFixAdapter(@NonNull List<PermissionBean> permissions, @NonNull List<PermissionBean> unfixedPermissions, ChargePermissionListener listener) {
		this.openedPermissions = permissions;
		this.unfixedPermissions = unfixedPermissions;
		this.listener = listener;
	}

	/**
	 * True for every position before the opened title when unfixed rows exist; positions 0 and 1
	 * also pass, but they hold the header and title, so only item holders rely on it.
	 */
	private boolean isUnfixedItem(int position) {
		if (unfixedPermissions.size() > 0) {
			return position < unfixedPermissions.size() + 2;
		}

		return false;
	}

	private boolean isUnfixedTitle(int position) {
		if (unfixedPermissions.size() > 0) {
			return position == 1;
		}

		return false;
	}
	
	/**
	 * Header plus each non-empty list with its title: 2 unfixed and 3 opened give 1 + 3 + 4 = 8
	 * rows.
	 */
	@Override
	public int getItemCount() {
		int total = (openedPermissions.size() > 0 ? (openedPermissions.size() + 1) : 0);
		total = total + 1; // top view
		total = total + (unfixedPermissions.size() > 0 ? unfixedPermissions.size() + 1 : 0);

		return total;
	}

	/**
	 * With 2 unfixed and 3 opened: 0 header, 1 unfixed title, 2 and 3 unfixed items, 4 opened
	 * title, 5 to 7 opened items. With one list empty, its title is at 1 and items start at 2;
	 * with both empty only the header remains.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return typeTop;
		}

		if (openedPermissions.size() > 0 && unfixedPermissions.size() > 0) {
			if (position == 1 || position == unfixedPermissions.size() + 2) {
				return typeTitle;
			} else {
				return typeItem;
			}
		} else if (openedPermissions.size() > 0) {
			if (position == 1) {
				return typeTitle;
			} else {
				return typeItem;
			}
		} else {
			if (position == 1) {
				return typeTitle;
			} else {
				return typeItem;
			}
		}
	}

	/**
	 * Dispatches on holder class; anything that is not a tip or item holder is treated as a title.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PermissionTipHolder) {
			PermissionTipHolder h = (PermissionTipHolder) holder;
			h.bind();
		} else if (holder instanceof PermissionItemHolder) {
			PermissionItemHolder h = (PermissionItemHolder) holder;
			h.bind(position);
		} else {
			PermissionTitleHolder h = (PermissionTitleHolder) holder;
			h.bind(position);
		}

	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == typeTop) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_top_view, parent, false);
			return new PermissionTipHolder(view);
		} else if (viewType == typeTitle) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_title, parent, false);
			return new PermissionTitleHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissioncompat_item_permission_fix_common, parent, false);
			return new PermissionItemHolder(view);
		}

	}

	/**
	 * Header row showing the fixed description and the number of unfixed permissions.
	 */
	private class PermissionTipHolder extends RecyclerView.ViewHolder {
		private TextView unfixedTip;
		private TextView tipDescription;
		private void bind() {
			tipDescription.setText("开启权限保证充电音有效");

			if (unfixedPermissions.size() > 0) {
				String text = itemView.getContext().getString(R.string.permissioncompat_permission_unfixed_num);
				text = String.format(text, String.valueOf(unfixedPermissions.size()));
				SpannableStringBuilder span = new SpannableStringBuilder(text);
				// The span covers the start of the text, as many characters as the count has
				// digits (0 to 2 for a count of 12), so the number is colored when the format
				// string begins with it.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#F97C21")),0, String.valueOf(unfixedPermissions.size()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				unfixedTip.setText(span);
			} else {
				unfixedTip.setText(R.string.permissioncompat_permission_all_fixed_tip);
			}
		}

		private PermissionTipHolder(@NonNull View itemView) {
			super(itemView);
			unfixedTip = itemView.findViewById(R.id.unfixedTip);
			tipDescription = itemView.findViewById(R.id.tipDescription);
		}
	}

	private class PermissionTitleHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView number;
		/**
		 * Position 1 is the unfixed title only when unfixed rows exist; any other title row is the
		 * opened one.
		 */
		private void bind(int position) {
			if (isUnfixedTitle(position)) {
				title.setText(R.string.permissioncompat_permission_unfixed_title);
				number.setText(String.valueOf(unfixedPermissions.size()));
			} else {
				title.setText(R.string.permissioncompat_permission_fixed_title);
				number.setText(String.valueOf(openedPermissions.size()));
			}

		}

		private PermissionTitleHolder(@NonNull View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.title);
			number = itemView.findViewById(R.id.number);
		}
	}
	
	private class PermissionItemHolder extends RecyclerView.ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView state;
		private void bind(int position) {
			// Unfixed items start at position 2, after header and title; the bounds checks skip a
			// position that maps outside its list.
			if (isUnfixedItem(position)) {
				position  = position -2;
				if (position >= 0 && position < unfixedPermissions.size()) {
					PermissionBean permission = unfixedPermissions.get(position);
					icon.setImageResource(PermissionHelper.getIconResource(permission.getType()));
					title.setText(PermissionHelper.getSummary(permission.getType()));
					state.setText(R.string.permissioncompat_permission_unfixed_title);
					state.setTextColor(Color.parseColor("#FC6E11"));
				}
			} else {
				position = getDataIndex(position);
				if (position >= 0 && position < openedPermissions.size()) {
					PermissionBean bean = openedPermissions.get(position);
					icon.setImageResource(PermissionHelper.getIconResource(bean.getType()));
					title.setText(PermissionHelper.getSummary(bean.getType()));
					state.setText(R.string.permissioncompat_permission_opened_text);
					state.setTextColor(Color.parseColor("#3dcc79"));
				}
			}

		}

		// Index into the opened list: skips the top view, the unfixed section and the opened title
		private int getDataIndex(int position) {
			// With 2 unfixed rows, position 5 gives 5 - (3 + 2) = 0, the first opened item;
			// without unfixed rows, position 2 gives 0.
			if (unfixedPermissions.size() > 0) {
				position = position - (3 + unfixedPermissions.size());
			} else {
				position = position - 2;
			}

			return position;
		}
		
		/**
		 * Uses the adapter position at click time; NO_POSITION (-1) maps to a negative index,
		 * which the bounds checks ignore.
		 */
		private void onItemClick(View view) {
			int position = getAdapterPosition();
			if (isUnfixedItem(position)) {
				position  = position -2;
				if (position >= 0 && position < unfixedPermissions.size()) {
					PermissionBean permission = unfixedPermissions.get(position);
					if (listener != null) {
						listener.onPermissionResult(permission);
					}
				}
			} else {
				position = getDataIndex(position);
				if (position >= 0 && position < openedPermissions.size()) {
					PermissionBean bean = openedPermissions.get(position);
					if (listener != null) {
						listener.onPermissionResult(bean);
					}
				}
			}
		}

		private PermissionItemHolder(@NonNull View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.permissionIcon);
			title = itemView.findViewById(R.id.permissionTitle);
			state = itemView.findViewById(R.id.checkedState);
			// Only the clickView child takes clicks, not the whole row.
			itemView.findViewById(R.id.clickView).setOnClickListener(this::onItemClick);
		}
	}
}
