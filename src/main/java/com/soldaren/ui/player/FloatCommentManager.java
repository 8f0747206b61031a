/*
 * Fetches short floating comments for a ring from the server and caches them by rid for the life
 * of the manager. loadComments serves cached lists directly to the listener and otherwise calls
 * requestComments, whose callback parses the JSON array, stores it and notifies the listener, or
 * reports onFail. The on/off switch is persisted in preferences, and loadComments does nothing
 * while it is off. release empties the cache and detaches the listener.
 */
package com.soldaren.ui.player;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class FloatCommentManager {
	private static final String TAG = "FloatComment";

	private static final String KEY_COMMENT_ENABLE = "float_comment_enable";

	private final Map<String, List<String>> commentCache = new HashMap<>();
	private FloatCommentListener listener;
	private boolean enabled;

	FloatCommentManager() {
		// Stored inverted: pref 0, which is also the default when never set, means enabled, so a
		// fresh install shows comments; setEnabled(false) writes 1.
		enabled = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_COMMENT_ENABLE, 0) == 0;
	}

	/**
	 * 获取当前浮动评论显示状态
	 *
	 * @return 浮动评论是否显示
	 */
	boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置浮动评论显示状态
	 *
	 * @param enabled 新的浮动评论显示状态
	 */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_COMMENT_ENABLE, enabled ? 0 : 1);
	}

	/**
	 * 加载指定铃声的评论
	 *
	 * @param data 待加载评论的铃声数据
	 */
	void loadComments(RingData data) {
		if (!enabled) {
			return;
		}

		if (data == null || StringUtils.isEmpty(data.rid)) {
			return;
		}

		// A cached empty list still counts as loaded, so a rid whose comments came back as [] is
		// not requested again.
		if (commentCache.containsKey(data.rid)) {
			if (listener != null) {
				listener.onCommentsLoaded(data.rid, commentCache.get(data.rid));
			}
		} else {
			requestComments(data);
		}
	}

	private void requestComments(RingData data) {
		HttpClient2.requestWithUserCallback("getfloatcomment", "&rid=" + data.rid,
				new HttpClient2.StringResultCallback() {
					private void notifyFailure() {
						if (listener != null) {
							listener.onFail();
						}
					}

					@Override
					public void onFailure(String code, String message) {
						Logger.info(TAG, "onFailure: " + message);
						notifyFailure();
					}

					@Override
					public void onSuccess(String responseBody) {
						Logger.info(TAG, "onSuccess: " + responseBody);
						List<String> comments = parseComments(responseBody);
						if (comments != null) {
							// Only successfully parsed responses are cached; a failure leaves no
							// entry, so the next loadComments for this rid repeats the request.
							commentCache.put(data.rid, comments);
							if (listener != null) {
								listener.onCommentsLoaded(data.rid, comments);
							}
						} else {
							notifyFailure();
						}
					}
				});
	}

	/**
	 * Returns null when the body is not a JSON array, which the caller treats as failure; "[]"
	 * yields an empty list, not null.
	 */
	private List<String> parseComments(String responseBody) {
		List<String> list = null;
		try {
			JSONArray jsonArray = new JSONArray(responseBody);
			list = new ArrayList<>(jsonArray.length());

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				String comment = jsonArray.optString(i);
				if (comment != null) {
					list.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 释放浮动评论管理器相关资源
	 */
	void release() {
		commentCache.clear();
		listener = null;
	}

	void setListener(FloatCommentListener listener) {
		this.listener = listener;
	}

	public interface FloatCommentListener {
		void onCommentsLoaded(@NonNull String rid, List<String> comments);

		void onFail();
	}
}
