package app.listener;

import app.event.ActivityEventListener;

// 搜索回调
public interface SearchListener extends ActivityEventListener {
    // 开始搜索了
    void onSearchStart();

    // 搜索出错
    void onSearchError(String keyword);

    // 搜索结束
    void onSearchEnd();
}
