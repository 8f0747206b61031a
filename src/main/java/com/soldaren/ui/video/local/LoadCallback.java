package com.soldaren.ui.video.local;

import java.util.List;

/**
 * Result of a background load, delivered on the main thread.
 */
public interface LoadCallback<T> {
	void onLoaded(List<T> list);

	void onError();

	void onCancelled();
}
