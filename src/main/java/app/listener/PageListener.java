/*
 * Three callbacks: the list was cleared, the keyword changed, or a page of RingData was delivered
 * with its page number and keyword.
 */
package app.listener;

import com.soldaren.base.bean.RingData;

import app.event.ActivityEventListener;

import java.util.List;

public interface PageListener extends ActivityEventListener {
    // 清空了列表
    void onListCleared();

    // 关键词变化了
    void onKeywordChanged(String keyword);

    // 页面结果回来了
    void onPageLoaded(int page, List<RingData> result, String keyword);
}
