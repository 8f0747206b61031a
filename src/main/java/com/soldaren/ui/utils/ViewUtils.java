/*
 * Finds child views by id through a per-root cache kept in the root's tag, so repeated lookups
 * skip the view tree.
 */
package com.soldaren.ui.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
	public static <T extends View> T findViewCached(View root, int id) {
		SparseArray<View> cache = (SparseArray<View>) root.getTag();
		if (cache == null) {
			cache = new SparseArray<>();
			root.setTag(cache);
		}
		View v = cache.get(id);
		if (v == null) {
			v = root.findViewById(id);
			cache.put(id, v);
		}
		return (T) v;
	}
}
