/*
 * Declares loading of video lists from the system media store or a directory scan, chosen by type
 * constant.
 */
package com.soldaren.ui.makevideo.source;

import java.util.List;

/**
 * 从来源加载视频接口
 */
public interface VideoSource {

    int TYPE_MEDIA_STORE = 0;// 系统mediastore
    int TYPE_SCANNED = 1;// 扫描

    /**
     * 拿系统的数据库的数据
     */
    List<?> queryMediaStore();

    List<?> loadVideos(int type);
}
