/*
 * One callback, onMideRexLoaded, with a success flag and a MideRexInfo that is marked non-null in
 * either case.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.MideRexInfo;

import app.event.ActivityEventListener;

public interface MideRexLoadListener extends ActivityEventListener {
    // 歌单加载完毕
    void onMideRexLoaded(boolean success, @NonNull MideRexInfo info);
}
