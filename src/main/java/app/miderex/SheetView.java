/*
 * Declares the user sheet module as a Module. It covers adding, updating and removing sheets in
 * two sets, the user's own and the favorited ones, plus checking membership, reading both lists
 * and refreshing them.
 */
package app.miderex;

import android.support.annotation.NonNull;

import app.module.Module;

import com.soldaren.base.bean.MideRexInfo;

import java.util.List;

/**
 * 用户歌单模块
 */
public interface SheetView extends Module {

    /**
     * In SheetPresenter, the match is by sheet id, and the removed entry's favCount drops by one,
     * never below zero.
     */
    void removeFavoriteSheet(@NonNull MideRexInfo sheet);

    /**
     * Batch removal from the user's own sheets. SheetPresenter saves and announces every removed
     * entry in a single call.
     */
    void removeMySheets(@NonNull List<MideRexInfo> sheets);

    /**
     * 批量去除收藏过的歌单
     * @param sheets 歌单列表
     */
    void removeFavoriteSheets(@NonNull List<MideRexInfo> sheets);

    /**
     * 更新某一个我的歌单
     */
    void updateMySheet(@NonNull MideRexInfo sheet);

    /**
     * 删除一个我的歌单
     */
    void removeMySheet(@NonNull MideRexInfo sheet);

    /**
     * 收藏的歌单更新
     */
    void updateFavoriteSheet(@NonNull MideRexInfo sheet);

    /**
     * 刷新列表信息
     */
    void refresh();

    /**
     * 获取用户收藏的歌单信息
     */
    List<MideRexInfo> getFavoriteSheets();

    /**
     * 判断是否为属于自己的歌单
     */
    boolean isMySheet(@NonNull MideRexInfo sheet);

    /**
     * 获取用户歌单列表
     */
    List<MideRexInfo> getMySheets();

    /**
     * 判断当前歌单是否为收藏的歌单
     */
    boolean isFavoriteSheet(@NonNull MideRexInfo sheet);

    /**
     * 添加收藏的歌单
     */
    void addFavoriteSheet(@NonNull MideRexInfo sheet);

    /**
     * 添加一个我的歌单
     */
    void addMySheet(@NonNull MideRexInfo sheet);
}
