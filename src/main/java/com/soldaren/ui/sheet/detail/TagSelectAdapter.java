package com.soldaren.ui.sheet.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选的标签列表，最多选 MAX_SELECTED 个，点击切换选中状态。
 */
public class TagSelectAdapter extends RecyclerView.Adapter<TagSelectAdapter.TagHolder> {
	private static final int MAX_SELECTED = 3;

	private final LayoutInflater inflater;
	private final List<SheetTag> tags = new ArrayList<>();
	private final List<Long> selectedIds = new ArrayList<>();

	public TagSelectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setTags(@Nullable List<SheetTag> tagList) {
		tags.clear();
		if (tagList != null) {
			tags.addAll(tagList);
		}
		notifyDataSetChanged();
	}

	public void setSelectedTagIds(@Nullable List<Long> ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(ids);
		}
		notifyDataSetChanged();
	}

	/**
	 * 选中的标签 id，按选中的先后排列
	 */
	@NonNull
	public List<Long> getSelectedTagIds() {
		return new ArrayList<>(selectedIds);
	}

	@NonNull
	@Override
	public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new TagHolder(inflater.inflate(R.layout.item_tag_select, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull TagHolder holder, int position) {
		final SheetTag tag = tags.get(position);
		holder.nameView.setText(tag.getName());
		holder.nameView.setSelected(selectedIds.contains(tag.getId()));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(tag);
			}
		});
	}

	private void toggle(SheetTag tag) {
		Long id = tag.getId();
		if (!selectedIds.remove(id)) {
			if (selectedIds.size() >= MAX_SELECTED) {
				ToastUtils.show("最多选择" + MAX_SELECTED + "个标签");
				return;
			}
			selectedIds.add(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	static class TagHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;

		TagHolder(@NonNull View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.tagName);
		}
	}
}
