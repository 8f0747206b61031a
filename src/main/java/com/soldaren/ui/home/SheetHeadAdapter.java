/*
 * Binds four card slots of a fixed header row from a list of MideRexInfo. A slot with no item, or
 * with a null item, is hidden but keeps its space. A card shows a blurred cover, a title and
 * either the play count or, for an item with a room id, an animated room sign and an online count.
 * A click reports the bound item to the listener set through setOnSheetClickListener. setSheets
 * replaces the list and calls notifyDataSetChanged.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ValueUtils;

import java.util.List;

public class SheetHeadAdapter extends FixedListHeadView.HeadAdapter {
	private Context context;
	private List<MideRexInfo> sheets;
	private String text;
	private int count;
	private OnSheetClickListener listener;
	
	public SheetHeadAdapter(@NonNull Context context,@NonNull List<MideRexInfo> sheetList) {
		sheets = sheetList;
		this.context = context;
	}
	
	@Override
	protected int getCount() {
		// The slot count is fixed at four whatever the list size. With a two-item list, slots 2
		// and 3 are bound as INVISIBLE.
		return 4;
	}
	
	@Override
	protected View createView(int position) {
		// Inflated without a parent, so layout_* attributes on the item layout's root are not
		// applied by this call.
		return LayoutInflater.from(context).inflate(R.layout.item_list_top_sheet, null);
	}
	
	@Override
	protected void bindView(View view, int position) {
		if (position < 0 || position >= sheets.size()) {
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			view.setVisibility(View.INVISIBLE);
			return;
		}
		MideRexInfo sheetInfo = sheets.get(position);
		if (sheetInfo == null) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		
		// Restores visibility, because the same view may have been hidden by an earlier bind.
		view.setVisibility(View.VISIBLE);
		ImageView coverImg = view.findViewById(R.id.coverImg);
		TextView sheetNameTv = view.findViewById(R.id.sheetName);
		TextView playCountTv = view.findViewById(R.id.playCount);
		ImageView roomSigView = view.findViewById(R.id.roomSig);
		TextView onlineView = view.findViewById(R.id.online);
		View roomContainer = view.findViewById(R.id.roomInfoContainer);
		
		String imgUrl = sheetInfo.getCoverImg();
		if (TextUtils.isEmpty(imgUrl)) {
			ImageLoader.loadResourceBlurred(context, R.drawable.ic_ring_sheet_cover_default, coverImg,
					CommonUtils.dp2px(5.0F));
		} else {
			ImageLoader.loadUrlBlurred(context, imgUrl, coverImg, CommonUtils.dp2px(5.0F));
		}
		
		playCountTv.setText(ValueUtils.formatCount(sheetInfo.getPlayCount()));
		playCountTv.setVisibility(sheetInfo.getType() == 1 ? View.GONE : View.VISIBLE);
		
		sheetNameTv.setText(TextUtils.isEmpty(sheetInfo.getSheetTitle()) ? "" : sheetInfo.getSheetTitle());
		
		// The click target is the item from this bind; rebinding the view replaces the listener.
		view.setOnClickListener(v -> onSheetClicked(sheetInfo, v));
		
		// Without a room id the card shows the play count, and the sign animation is stopped so a
		// reused view does not keep animating.
		if (TextUtils.isEmpty(sheetInfo.getRoomId())) { // 普通彩铃
			playCountTv.setVisibility(View.VISIBLE);
			roomContainer.setVisibility(View.GONE);
			Drawable drawable = roomSigView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).stop();
			}
		} else {// 直播间
			// Starts the sign animation only when the image's drawable is an AnimationDrawable.
			Drawable drawable = roomSigView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
			playCountTv.setVisibility(View.GONE);
			roomContainer.setVisibility(View.VISIBLE);
			onlineView.setText(sheetInfo.getOnline() + "人一起听");
		}
	}
	
	private void onSheetClicked(MideRexInfo sheetInfo, View v) {
		if (listener != null) {
			listener.onSheetClick(sheetInfo);
		}
	}
	
	public void setOnSheetClickListener(OnSheetClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnSheetClickListener {
		void onSheetClick(MideRexInfo sheetInfo);
	}
	
	public void setSheets(@NonNull List<MideRexInfo> sheetList) {
		// Compared by reference: passing the same list instance again, even with changed contents,
		// does not call notifyDataSetChanged.
		if (sheets != sheetList) {
			sheets = sheetList;
			notifyDataSetChanged();
		}
	}
}
