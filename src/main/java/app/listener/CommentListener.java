/*
 * Callback contract for comment events: four methods each receive a CommentData, while
 * onCommentsCleared takes no argument; it extends ActivityEventListener.
 */
package app.listener;

import com.soldaren.base.bean.CommentData;

import app.event.ActivityEventListener;

public interface CommentListener extends ActivityEventListener {
    // 评论成功
    void onCommentAdded(CommentData data);

    // 评论状态变化
    void onCommentUpdated(CommentData data);

    // 删除了评论
    void onCommentDeleted(CommentData data);

    // 点赞了评论
    void onCommentLiked(CommentData data);

    // 清空了评论
    void onCommentsCleared();
}
