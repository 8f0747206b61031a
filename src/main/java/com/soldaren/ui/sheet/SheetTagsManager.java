/*
 * Holds the sheet tags fetched from the server, plus three fixed local tags with negative ids, in
 * a lazily created singleton. The constructor seeds the local tags and starts the first fetch.
 * loadTags runs at most one request at a time and stops asking once a fetch has succeeded.
 * Listeners added with addLoadListener are called once after a successful load and then dropped.
 * Radio tags are fetched on demand by loadRadioTags and are not cached.
 */
package com.soldaren.ui.sheet;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class SheetTagsManager {
	private static final String TAG = "SheetTagsManager";
	private final List<TagsLoadedListener> loadListeners = new ArrayList<>();
	private boolean loading;
	private boolean loaded;
	private final List<SheetTag> tagList = new ArrayList<>();
	/**
	 * Fixed local tags; their negative ids keep them apart from server tags, which findTagById
	 * searches only for ids of zero or more.
	 */
	private final List<SheetTag> radioTags = new ArrayList<>(1);

	public static SheetTagsManager getInstance() {
		return SheetTagsManager.SingletonHolder.instance;
	}

	private SheetTagsManager() {
		SheetTag dailyRecommend = new SheetTag("每日推荐", -2L);
		SheetTag biSiShu = new SheetTag("相似铃声", -4L);
		SheetTag charging = new SheetTag("充电提示音", -5L);
		radioTags.addAll(Arrays.asList(dailyRecommend, biSiShu, charging));
		loadTags();
	}

	private void loadTags() {
		// Skips when a request is in flight or a load has already succeeded; a failed or
		// unparsable fetch leaves loaded false, so the next getTagList tries again.
		if (loaded || loading) {
			return;
		}
		loading = true;

		HttpClient2.requestWithUserCallback("getSheetTagList", "", new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				loading = false;

				Logger.d(TAG, "loadTagData : onSuccess = " + result);
				try {
					JSONArray array = new JSONArray(result);
					List<SheetTag> tags = UserDataParser.parseSheetTags(array);
					tagList.clear();
					tagList.addAll(tags);
					// loaded is set only after parsing succeeds; on a parse exception loading is
					// already false, so a later call can retry.
					loaded = true;
					notifyLoaded();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				loading = false;
			}
		});
	}

	private void notifyLoaded() {
		for (TagsLoadedListener listener : loadListeners) {
			listener.onLoaded();
		}
		// Listeners are one-shot: they are cleared after each notify and must be added again to
		// hear a later load.
		loadListeners.clear();
	}

	public void addLoadListener(TagsLoadedListener tagsLoadedListener) {
		if (tagsLoadedListener == null) {
			return;
		}
		if (!loadListeners.contains(tagsLoadedListener)) {
			loadListeners.add(tagsLoadedListener);
		}
	}

	public void loadRadioTags(final TagListCallback callback) {
		HttpClient2.requestWithUserCallback("getRadioTagList", "", new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.d(TAG, "getRadioTags : onSuccess = " + result);
				// tags stays null if parsing throws, so the callback gets null for both network
				// and parse failures.
				List<SheetTag> tags = null;
				try {
					JSONArray array = new JSONArray(result);
					tags = UserDataParser.parseSheetTags(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.onResult(tags);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onResult(null);
				}
			}
		});
	}

	@Nullable
	public SheetTag findTagById(long id) {
		// Server tags are searched only for non-negative ids after a load, while local tags are
		// checked in every case. Example: -4 skips the server list and finds the local tag.
		if (id >= 0 && loaded && tagList != null && !tagList.isEmpty()) {
			for (SheetTag localTag : tagList) {
				if (localTag.getId() == id) {
					return localTag;
				}
			}
		}
		for (SheetTag localTag : radioTags) {
			if (localTag.getId() == id) {
				return localTag;
			}
		}
		return null;
	}

	@Nullable
	public List<SheetTag> getTagList() {
		// Before a load, starts a fetch and returns null; callers can wait for it through
		// addLoadListener.
		if (!loaded) {
			loadTags();
			return null;
		}
		return tagList;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Matches by id against the three local tags only.
	 */
	public boolean isRadioTag(@NonNull SheetTag radioTag) {
		for (SheetTag localTag : radioTags) {
			if (localTag.getId() == radioTag.getId()) {
				return true;
			}
		}
		return false;
	}

	public void removeLoadListener(TagsLoadedListener tagsLoadedListener) {
		if (tagsLoadedListener != null) {
			loadListeners.remove(tagsLoadedListener);
		}
	}

	public interface TagListCallback {
		void onResult(@Nullable List<SheetTag> list);
	}

	public interface TagsLoadedListener {
		void onLoaded();
	}

	private static class SingletonHolder {
		private static SheetTagsManager instance = new SheetTagsManager();
	}
}
