/*
 * Implements the ResultListener callbacks with empty bodies, so a subclass can override only the
 * ones it needs and ignore the rest.
 */
package app.ad.callback;

import app.listener.ResultListener;

public class AdCallbackAdapter implements ResultListener {
    @Override
    public void onCodeReceived(int code) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onNameChanged(String name, boolean stopped) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onResultReceived(int code, boolean reload, String msg, String data) {

    }
}
