/*
 * Callback that delivers one result message string.
 */
package com.soldaren.ui.makering;

public interface ResultCallback {
    void onResult(String msg);
}
