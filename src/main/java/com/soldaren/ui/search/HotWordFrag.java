/*
 * Shows search hot words to the host activity: up to three default keywords taken from the
 * arguments, plus a ranked grid of hot keywords. The "from" argument picks the grid's source.
 * "video" loads a VideoHotKeywordManager and observes video hot-word updates. "sheetSquare" loads
 * a SheetHotKeywordManager whose callback refreshes the grid. Any other value shows the search
 * manager's keywords and observes general hot-word updates. Every tap ends in the host's
 * KeywordListener. Loaders and observers are set up in onCreateView and torn down in
 * onDestroyView.
 */
package com.soldaren.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SheetHotKeywordManager;
import com.soldaren.mod.search.VideoHotKeywordManager;
import com.soldaren.ringdyd.R;
import com.soldaren.util.StringUtils;

import app.listener.ExtraUpdateListener;
import app.listener.UpdateListener;
import app.module.ModuleManager;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.List;

public class HotWordFrag extends Fragment{
	private static final String TAG = "HotWordFrag";

	/**
	 * Values of the "from" argument that select the hot-word source.
	 */
	private final String videoSource = "video";
	private final String sheetSource = "sheetSquare";
	private String from;

	private View defaultKeyContainer;
	private TextView defaultKey1View;
	private TextView defaultKey2View;
	private TextView defaultKey3View;
	private GridView keywordGrid;
	private KeywordAdapter keywordAdapter;
	private String[] defaultKeywords;
	private VideoHotKeywordManager videoHotWords;
	private SheetHotKeywordManager sheetHotWords;

	private KeywordListener keywordListener;

	/**
	 * Used for sources other than video and sheet square; it redraws with the list the adapter
	 * already holds and does not fetch a new one.
	 */
	private UpdateListener sheetHotWordObserver = new UpdateListener() {
		@Override
		public void onUpdate() {
			keywordAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Re-reads the list from the video manager rather than only redrawing.
	 */
	private UpdateListener videoHotWordObserver = new ExtraUpdateListener() {
		@Override
		public void onUpdate() {
			if (videoHotWords != null && keywordAdapter != null) {
				keywordAdapter.setKeywords(videoHotWords.getKeywords());
			}
		}
	};

	public interface KeywordListener {
		void onKeywordSelected(String keyword);
	}

	private boolean isSheetSquare() {
		return !TextUtils.isEmpty(from) && sheetSource.equals(from);
	}

	private boolean isVideoSource() {
		return !TextUtils.isEmpty(from) && videoSource.equals(from);
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; all
	 * setup happens in the lifecycle callbacks.
	 */
	public HotWordFrag(){

	}

	private void refreshSheetKeywords() {
		// load() runs before the adapter is created in onCreateView, so a callback arriving that
		// early, or after teardown, is dropped.
		if (sheetHotWords == null || keywordAdapter == null) {
			return;
		}

		keywordAdapter.setKeywords(sheetHotWords.getKeywords());
	}
	
	private void onHotKeywordItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the adapter's current list, so the position matches the row that was tapped.
		if (keywordAdapter.keywords == null)
			return;

		HotKeywordData data = keywordAdapter.keywords.get(position);
		if (data == null){
			return;
		}

		keywordListener.onKeywordSelected(data.mKeyword);
	}
	
	/**
	 * Sends the text the view shows, which setupDefaultKeys set to the default keyword.
	 */
	private void onDefaultKey1Click(View view) {
		TextView textView = (TextView)view;
		CharSequence keyword = textView.getText();
		if (keyword != null && keywordListener != null) {
			keywordListener.onKeywordSelected(keyword.toString());
		}
	}
	
	private void onDefaultKey2Click(View view) {
		TextView textView = (TextView)view;
		CharSequence keyword = textView.getText();
		if (keyword != null && keywordListener != null) {
			keywordListener.onKeywordSelected(keyword.toString());
		}
	}

	private void onDefaultKey3Click(View view) {
		TextView textView = (TextView)view;
		CharSequence keyword = textView.getText();
		if (keyword != null && keywordListener != null) {
			keywordListener.onKeywordSelected(keyword.toString());
		}
	}
	
	private void setupDefaultKeys() {
		// Without default keywords the whole default row is hidden.
		if (defaultKeywords == null || defaultKeywords.length == 0) {
			defaultKeyContainer.setVisibility(View.GONE);
			return;
		}

		// Only the first three keywords get a slot and extras are skipped; slots past the list
		// length are never touched, so they keep their layout visibility. For example, two
		// keywords fill slots one and two and leave slot three as laid out.
		for (int i = 0 ; i < defaultKeywords.length ; i++) {
			String keyword = defaultKeywords[i];
			if (i == 0) {
				defaultKey1View.setVisibility(View.VISIBLE);
				defaultKey1View.setText(keyword);
				defaultKey1View.setOnClickListener(view -> onDefaultKey1Click(view));
			} else if (i == 1) {
				defaultKey2View.setVisibility(View.VISIBLE);
				defaultKey2View.setText(keyword);
				defaultKey2View.setOnClickListener(view -> onDefaultKey2Click(view));
			} else if (i == 2) {
				defaultKey3View.setVisibility(View.VISIBLE);
				defaultKey3View.setText(keyword);
				defaultKey3View.setOnClickListener(view -> onDefaultKey3Click(view));
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement KeywordListener; otherwise attaching fails with a
		// ClassCastException that names the activity.
		try {
            keywordListener = (KeywordListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(activity.toString() + "must implements IHotKeyWordListener");
        }
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_search_hotword, container, false);
		defaultKeyContainer = view.findViewById(R.id.defaultKeyContain);
		defaultKey1View = (TextView)view.findViewById(R.id.defaultKey1);
		defaultKey2View = (TextView)view.findViewById(R.id.defaultKey2);
		defaultKey3View = (TextView)view.findViewById(R.id.defaultKey3);
		keywordGrid = (GridView)view.findViewById(R.id.hotKeywordGrid);

		Bundle args = getArguments();
		if (args != null) {
		    from = args.getString("from");
            // For "ring | love | rain" the split yields three keywords, while "ring|love" without
            // the spaces stays a single keyword.
            String keys = args.getString("extra_default_keyword");
            if (!StringUtils.isEmpty(keys)) {
                // default keywords arrive joined by " | "
                defaultKeywords = keys.split(" \\| ");
            }
		}
		setupDefaultKeys();
		Logger.log(TAG, "onCreateView: " + isVideoSource());

        // At most one manager is created; any other "from" value leaves both managers null.
        if (isVideoSource()) {
            videoHotWords = new VideoHotKeywordManager();
            videoHotWords.load();
        } else if (isSheetSquare()) {
            sheetHotWords = new SheetHotKeywordManager();
            sheetHotWords.setListener(() -> refreshSheetKeywords());
            sheetHotWords.load();
		}

		// The adapter must be created after the video manager, because its initial list is read
		// from videoHotWords when the source is video.
		keywordAdapter = new KeywordAdapter();
		keywordGrid.setAdapter(keywordAdapter);
		keywordGrid.setOnItemClickListener((parent, itemView, position, id) -> HotWordFrag.this.onHotKeywordItemClick(parent, itemView, position, id));

		// Sheet square is refreshed by its manager callback and registers no observer.
		if (!isSheetSquare()) {
			if (isVideoSource()) {
                ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIDEO_SEARCH_HOT_WORD, videoHotWordObserver);
            } else {
                ObserverCenter.getInstance().register(ObserverType.OBSERVER_SEARCH_HOT_WORD, sheetHotWordObserver);
            }
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
	}
	
	@Override
	public void onDestroyView() {
		Logger.log(TAG, "onDestroyView");
		// Releases whichever manager was created for the current source.
		if (sheetHotWords != null) {
			sheetHotWords.reset();
		}

		super.onDestroyView();
		if (videoHotWords != null) {
			videoHotWords.cancel();
		}

		// Uses the same source test as registration and removes the general hot-word observer for
		// any non-video source.
		if (isVideoSource()) {
            ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIDEO_SEARCH_HOT_WORD, videoHotWordObserver);
        } else {
            ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SEARCH_HOT_WORD, sheetHotWordObserver);
        }
	}

	@Override
	public void onDetach() {
		Logger.log(TAG, "onDetach");
		super.onDetach();
	}

	class KeywordAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		/**
		 * Chosen once when the adapter is built, so it needs videoHotWords to exist already for
		 * the video source; other sources, sheet square included, start from the search manager's
		 * list until setKeywords replaces it.
		 */
		private List<HotKeywordData> keywords = isVideoSource() ? videoHotWords.getKeywords() : ModuleManager.getSearchManager().getKeywords();

		private void setKeywords(List<HotKeywordData> list) {
			keywords = list;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			if (keywords != null) {
				return keywords.size();
			}else{
				return 0;
			}
		}

		public Object getItem(int position) {
			if (keywords != null) {
				return keywords.get(position);
			}else{
				return 0;
			}
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from position, not id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is set on each call, so values from
			// a previous keyword do not linger.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hot_keyword_item,parent, false);
			}
			
			HotKeywordData data = keywords.get(position);
		
			TextView rankTV = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item_sn);
			// Rank is 1-based: position 0 shows "1".
			rankTV.setText(String.valueOf(position+1));

			TextView keywordTV = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item);
			keywordTV.setText(data.mKeyword);

			ImageView trendIV = (ImageView) convertView.findViewById(R.id.trend_icon);
			// The sign of the trend picks the icon: positive shows the up arrow, negative the down
			// arrow, and zero hides it.
			if (data.mTrend > 0) {
				trendIV.setImageResource(R.drawable.search_up);
				trendIV.setVisibility(View.VISIBLE);
			}else if (data.mTrend < 0) {
				trendIV.setImageResource(R.drawable.search_down);
				trendIV.setVisibility(View.VISIBLE);
			}else{
				trendIV.setVisibility(View.GONE);
			}

			ImageView newIV = (ImageView) convertView.findViewById(R.id.new_icon);
			// INVISIBLE rather than GONE keeps the badge's space in the row whether or not it is
			// shown.
			if (data.mNew > 0) {
				newIV.setVisibility(View.VISIBLE);
			}else{
				newIV.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
}
