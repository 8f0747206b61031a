/*
 * Single-method callback that receives one String value.
 */
package com.soldaren.ui.cailing;

public interface StringCallback {
	void accept(String string);
}
