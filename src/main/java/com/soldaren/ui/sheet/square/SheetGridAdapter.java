package com.soldaren.ui.sheet.square;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃单网格，最后一行是加载更多的 footer。footer 显示出来时会调用它的 loadMore()。
 */
public class SheetGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_SHEET = 0;
	private static final int TYPE_FOOTER = 1;

	private final List<MideRexInfo> sheets = new ArrayList<>();
	private final LoadingView footerView;
	private OnSheetClickListener listener;

	public interface OnSheetClickListener {
		void onSheetClick(@NonNull MideRexInfo sheetInfo);
	}

	public SheetGridAdapter(@NonNull Context context) {
		footerView = new LoadingView(context);
		footerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public LoadingView getFooterView() {
		return footerView;
	}

	public void setOnSheetClickListener(OnSheetClickListener listener) {
		this.listener = listener;
	}

	public void clear() {
		sheets.clear();
		notifyDataSetChanged();
	}

	public void addSheets(@NonNull List<MideRexInfo> list) {
		sheets.addAll(list);
		notifyDataSetChanged();
	}

	public int getSheetCount() {
		return sheets.size();
	}

	/**
	 * The footer takes a whole row of the grid.
	 */
	public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final int spanCount) {
		return new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return getItemViewType(position) == TYPE_FOOTER ? spanCount : 1;
			}
		};
	}

	@Override
	public int getItemCount() {
		return sheets.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == sheets.size() ? TYPE_FOOTER : TYPE_SHEET;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// The footer outlives the list view it was shown in, so it is taken out of an old
			// holder before it goes into a new one.
			FrameLayout footerHolder = new FrameLayout(parent.getContext());
			footerHolder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ViewParent oldParent = footerView.getParent();
			if (oldParent instanceof ViewGroup) {
				((ViewGroup) oldParent).removeView(footerView);
			}
			footerHolder.addView(footerView);
			return new RecyclerView.ViewHolder(footerHolder) {
			};
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_top_sheet, parent, false);
		return new SheetHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SheetHolder) {
			((SheetHolder) holder).bind(sheets.get(position));
		} else {
			footerView.loadMore();
		}
	}

	private class SheetHolder extends RecyclerView.ViewHolder {
		private final ImageView coverImg;
		private final TextView sheetName;
		private final TextView playCount;
		private final ImageView roomSig;
		private final TextView online;
		private final View roomContainer;

		SheetHolder(View itemView) {
			super(itemView);
			coverImg = itemView.findViewById(R.id.coverImg);
			sheetName = itemView.findViewById(R.id.sheetName);
			playCount = itemView.findViewById(R.id.playCount);
			roomSig = itemView.findViewById(R.id.roomSig);
			online = itemView.findViewById(R.id.online);
			roomContainer = itemView.findViewById(R.id.roomInfoContainer);
		}

		void bind(final MideRexInfo sheetInfo) {
			Context context = itemView.getContext();
			if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
				ImageLoader.loadResourceBlurred(context, R.drawable.ic_ring_sheet_cover_default, coverImg,
						CommonUtils.dp2px(5.0F));
			} else {
				ImageLoader.loadUrlBlurred(context, sheetInfo.getCoverImg(), coverImg, CommonUtils.dp2px(5.0F));
			}
			sheetName.setText(sheetInfo.getSheetTitle());

			Drawable drawable = roomSig.getDrawable();
			if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
				playCount.setText(ValueUtils.formatCount(sheetInfo.getPlayCount()));
				playCount.setVisibility(View.VISIBLE);
				roomContainer.setVisibility(View.GONE);
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
				}
			} else {
				playCount.setVisibility(View.GONE);
				roomContainer.setVisibility(View.VISIBLE);
				online.setText(sheetInfo.getOnline() + "人一起听");
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSheetClick(sheetInfo);
					}
				}
			});
		}
	}
}
