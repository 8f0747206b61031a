/*
 * Single-method callback that takes no arguments and returns nothing, so any caller can be
 * notified through it.
 */
package com.soldaren.ui.utils;

public interface ActionCallback {
	void onAction();
}
