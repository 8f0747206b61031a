package com.soldaren.ui.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;

import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一组铃单：多选后删除（我的铃单）或取消收藏（收藏的铃单）。
 * type 为 "mine"、"favorite"，其他值表示一起听房间，按房间是否属于自己分别处理。
 */
public class SheetListManagerActivity extends SwipeBackActivity {
	private static final String EXTRA_TYPE = "sheet_manager_type";
	private static final String EXTRA_SHEETS = "sheet_manager_sheets";

	private String type;
	private final List<MideRexInfo> sheets = new ArrayList<>();
	private final List<MideRexInfo> selected = new ArrayList<>();
	private TextView selectAllButton;
	private TextView deleteButton;
	private RecyclerView.Adapter<SheetHolder> adapter;

	public static void start(@NonNull Context context, String type, @NonNull List<MideRexInfo> sheetList) {
		Intent intent = new Intent(context, SheetListManagerActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putParcelableArrayListExtra(EXTRA_SHEETS, new ArrayList<>(sheetList));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheet_list_manager);

		Intent intent = getIntent();
		type = intent.getStringExtra(EXTRA_TYPE);
		List<MideRexInfo> list = intent.getParcelableArrayListExtra(EXTRA_SHEETS);
		if (list != null) {
			sheets.addAll(list);
		}

		TextView titleView = findViewById(R.id.header_title);
		titleView.setText("favorite".equals(type) ? "管理收藏的铃单" : "管理铃单");
		findViewById(R.id.backButton).setOnClickListener(v -> finish());
		selectAllButton = findViewById(R.id.selectAllButton);
		selectAllButton.setOnClickListener(v -> onSelectAllClick());
		deleteButton = findViewById(R.id.deleteButton);
		deleteButton.setText("favorite".equals(type) ? "取消收藏" : "删除");
		deleteButton.setOnClickListener(v -> onDeleteClick());

		RecyclerView listView = findViewById(R.id.sheetList);
		listView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new SheetAdapter();
		listView.setAdapter(adapter);
		updateButtons();
	}

	private void onSelectAllClick() {
		boolean allSelected = selected.size() == sheets.size();
		selected.clear();
		if (!allSelected) {
			selected.addAll(sheets);
		}
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	private void toggle(MideRexInfo sheet) {
		if (!selected.remove(sheet)) {
			selected.add(sheet);
		}
		updateButtons();
	}

	private void updateButtons() {
		selectAllButton.setText(!sheets.isEmpty() && selected.size() == sheets.size() ? "取消全选" : "全选");
		deleteButton.setEnabled(!selected.isEmpty());
	}

	private void onDeleteClick() {
		if (selected.isEmpty()) {
			ToastUtils.show("请选择铃单");
			return;
		}
		String message = "favorite".equals(type) ? "确定取消收藏选中的" + selected.size() + "个铃单吗？"
				: "确定删除选中的" + selected.size() + "个铃单吗？";
		new ConfirmDialogBuilder(this)
				.setMessage(message)
				.setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.cancel();
					}
				})
				.setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.cancel();
						deleteSelected();
					}
				}).show();
	}

	/**
	 * The lists shown elsewhere are updated through the sheet observers once the server replies.
	 */
	private void deleteSelected() {
		List<MideRexInfo> toDelete = new ArrayList<>(selected);
		if ("mine".equals(type) || "favorite".equals(type)) {
			MideRexListUtil.deleteSheetsByType(type, toDelete);
		} else {
			for (MideRexInfo sheet : toDelete) {
				List<MideRexInfo> one = new ArrayList<>(1);
				one.add(sheet);
				String sheetType = ModuleManager.getMideRexListManager().isMySheet(sheet) ? "mine" : "favorite";
				MideRexListUtil.deleteSheets(sheetType, sheet.getRoomId(), one);
			}
		}
		sheets.removeAll(toDelete);
		selected.clear();
		adapter.notifyDataSetChanged();
		updateButtons();
		if (sheets.isEmpty()) {
			finish();
		}
	}

	private static class SheetHolder extends RecyclerView.ViewHolder {
		private final ImageView cover;
		private final TextView title;
		private final TextView countText;
		private final CheckBox checkBox;

		SheetHolder(@NonNull View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.sheetCover);
			title = itemView.findViewById(R.id.sheetTitle);
			countText = itemView.findViewById(R.id.ringCount);
			checkBox = itemView.findViewById(R.id.ringCheck);
		}
	}

	private class SheetAdapter extends RecyclerView.Adapter<SheetHolder> {
		@NonNull
		@Override
		public SheetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_dialog_sheet_select, parent, false);
			return new SheetHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull final SheetHolder holder, int position) {
			final MideRexInfo sheet = sheets.get(position);
			holder.title.setText(sheet.getSheetTitle());
			holder.countText.setText(TextUtils.isEmpty(sheet.getRoomId()) ? sheet.getRingCount() + "首"
					: sheet.getOnline() + "人一起听");
			if (TextUtils.isEmpty(sheet.getCoverImg())) {
				ImageLoader.loadResourceBlurred(holder.itemView.getContext(), R.drawable.ic_ring_sheet_cover_default,
						holder.cover, CommonUtils.dp2px(5.0F));
			} else {
				ImageLoader.loadUrlBlurred(holder.itemView.getContext(), sheet.getCoverImg(), holder.cover,
						CommonUtils.dp2px(5.0F));
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// The row takes the click, so the box only shows the state.
			holder.checkBox.setClickable(false);
			holder.checkBox.setChecked(selected.contains(sheet));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(sheet);
					holder.checkBox.setChecked(selected.contains(sheet));
				}
			});
		}

		@Override
		public int getItemCount() {
			return sheets.size();
		}
	}
}
