package com.soldaren.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.module.ModuleManager;

import java.util.List;

/**
 * 我制作的铃声列表（用户列表 "make_ring_list"）。点击播放；编辑模式下勾选并删除。
 */
public class MakeRingFragment extends Fragment {
	private static final String LIST_KEY = "make_ring_list";

	private DDList makeList;
	private MakeRingAdapter adapter;
	private ListView listView;
	private View noDataView;
	private View delConfirmView;
	private Button deleteButton;
	private boolean editMode;

	/**
	 * 与编辑模式共用一个列表，非编辑模式下隐藏勾选框。
	 */
	private class MakeRingAdapter extends RingListAdapter {
		MakeRingAdapter(Context context, DDList list) {
			super(context, list, LIST_KEY);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				view.findViewById(R.id.checkbox).setVisibility(editMode ? View.VISIBLE : View.GONE);
			}
			return view;
		}
	}

	private ListLoadListener listObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int result) {
			if (list != null && list == makeList && adapter != null) {
				// 勾选状态按位置记录，列表变化后清掉
				adapter.setDataList(makeList);
				adapter.notifyDataSetChanged();
				updateNoDataView();
			}
		}
	};

	private void updateNoDataView() {
		noDataView.setVisibility(makeList == null || makeList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		if (this.editMode == editMode || adapter == null) {
			return;
		}
		this.editMode = editMode;
		delConfirmView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		adapter.setDataList(makeList);
		deleteButton.setText("删除");
		adapter.notifyDataSetChanged();
	}

	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (makeList == null || position < 0 || position >= makeList.size()) {
			return;
		}
		if (editMode) {
			CheckBox checkBox = view.findViewById(R.id.checkbox);
			checkBox.toggle();
			adapter.getCheckedStates().set(position, checkBox.isChecked());
			List<Integer> selected = adapter.getCheckedPositions();
			deleteButton.setText(selected == null ? "删除" : "删除(" + selected.size() + ")");
		} else {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				service.playFromList(makeList, position);
			}
		}
	}

	private void onDeleteClick(View v) {
		final List<Integer> selected = adapter.getCheckedPositions();
		if (selected == null || selected.isEmpty()) {
			ToastUtils.showToast("请选择要删除的铃声", Toast.LENGTH_SHORT);
			return;
		}
		new MessageDialog.DialogBuilder(getActivity()).setTitle(R.string.hint)
				.setMessage("确定删除选中的铃声吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ModuleManager.getUserListManager().removeRingsAt(LIST_KEY, selected)) {
							ToastUtils.showToast("已删除" + selected.size() + "首铃声", Toast.LENGTH_SHORT);
							setEditMode(false);
							updateNoDataView();
						} else {
							ToastUtils.showToast("删除铃声失败", Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_make_ring, container, false);
		listView = view.findViewById(R.id.list_view);
		noDataView = view.findViewById(R.id.no_data);
		delConfirmView = view.findViewById(R.id.del_confirm);
		deleteButton = view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(v -> onDeleteClick(v));
		view.findViewById(R.id.cancel).setOnClickListener(v -> setEditMode(false));
		delConfirmView.setVisibility(View.GONE);

		makeList = ModuleManager.getUserListManager().getListById(LIST_KEY);
		if (makeList != null) {
			adapter = new MakeRingAdapter(getActivity(), makeList);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener((parent, v, position, id) -> onItemClick(parent, v, position, id));
		updateNoDataView();

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listObserver);
		return view;
	}

	@Override
	public void onDestroyView() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listObserver);
		editMode = false;
		super.onDestroyView();
	}
}
