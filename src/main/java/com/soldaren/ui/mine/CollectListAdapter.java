package com.soldaren.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收藏的精选集列表。编辑模式下每行显示勾选框，用于多选删除；勾选状态按位置记录，setData 时清空。
 */
class CollectListAdapter extends BaseAdapter {
	private final Context context;
	private DDList list;
	private boolean editMode;
	private List<Boolean> checkStates = new ArrayList<>();

	CollectListAdapter(Context context, DDList list) {
		this.context = context;
		setData(list);
	}

	public void setData(DDList list) {
		this.list = list;
		checkStates = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			checkStates.add(false);
		}
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public List<Boolean> getCheckStates() {
		return checkStates;
	}

	/**
	 * 勾选的精选集，没有勾选时为空列表。
	 */
	public List<CollectData> getSelectedList() {
		List<CollectData> selected = new ArrayList<>();
		for (int i = 0; i < checkStates.size() && i < getCount(); i++) {
			if (checkStates.get(i)) {
				selected.add((CollectData) list.get(i));
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listitem_user_collect, parent, false);
		}
		CollectData data = (CollectData) getItem(position);
		ImageView picture = (ImageView) ViewUtils.findViewCached(view, R.id.pic);
		ImageLoader.getInstance().displayImage(data.pic, picture, ImageOptions.getInstance().getCollectOptions());
		((TextView) ViewUtils.findViewCached(view, R.id.title)).setText(data.title);
		((TextView) ViewUtils.findViewCached(view, R.id.content)).setText(data.content);
		((TextView) ViewUtils.findViewCached(view, R.id.fav_num)).setText(data.favNum);

		CheckBox checkBox = (CheckBox) ViewUtils.findViewCached(view, R.id.checkbox);
		checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		checkBox.setChecked(position < checkStates.size() && checkStates.get(position));
		return view;
	}
}
