package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * The app's LoadMoreView: a spinner and a line of text. It starts in the loading state, as the
 * first page is on its way when a list shows it. Tapping it loads the next page when more can
 * follow, and retries after a failure.
 */
public class LoadingView extends FrameLayout implements LoadMoreView {
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_EMPTY = 4;

    private ProgressBar progressBar;
    private TextView textView;
    private LoadMoreListener listener;
    private int state;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_footer_height));
        LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this, true);
        progressBar = findViewById(R.id.widget_loading_progress);
        textView = findViewById(R.id.widget_loading_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_FAILED) {
                    setState(STATE_IDLE);
                }
                loadMore();
            }
        });
        setState(STATE_LOADING);
    }

    private void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        int text;
        switch (state) {
            case STATE_LOADING:
                text = R.string.widget_loading;
                break;
            case STATE_NO_MORE:
                text = R.string.widget_no_more;
                break;
            case STATE_FAILED:
                text = R.string.widget_load_failed;
                break;
            case STATE_EMPTY:
                text = R.string.widget_empty;
                break;
            default:
                text = R.string.widget_load_more;
                break;
        }
        textView.setText(text);
    }

    @Override
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return state == STATE_IDLE && listener != null;
    }

    @Override
    public void showLoading() {
        setState(STATE_LOADING);
    }

    @Override
    public void hideLoading() {
        setState(STATE_IDLE);
    }

    @Override
    public void showEmpty() {
        setState(STATE_EMPTY);
    }

    @Override
    public void showNoMoreData() {
        setState(STATE_NO_MORE);
    }

    @Override
    public void showFailed() {
        setState(STATE_FAILED);
    }

    @Override
    public View getLoadMoreView() {
        return this;
    }

    @Override
    public void loadMore() {
        if (isLoadMoreEnabled()) {
            setState(STATE_LOADING);
            listener.onLoadMore();
        }
    }

    @Override
    public void refresh() {
        setState(STATE_IDLE);
    }
}
