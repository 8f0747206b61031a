/*
 * Lets a view receive its configuration as one string.
 */
package com.soldaren.callshow.ui;

public interface UiConfigurable {
	void setUiConfig(String parameter);
}
