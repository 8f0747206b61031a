/*
 * Two callbacks deliver a RingData list together with its MideRexInfo: one for a load, which also
 * carries a success flag, and one for a reload. Both the list and the info are marked @NonNull,
 * including on a failed load.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;

import app.event.ActivityEventListener;

import java.util.List;

public interface RingListListener extends ActivityEventListener {
    // 歌单列表加载完毕
    void onRingListLoaded(boolean success, @NonNull List<RingData> ringDataList, @NonNull MideRexInfo mideRexInfo);

    // 歌单歌曲列表重新加载完毕
    void onRingListRefreshed(@NonNull List<RingData> ringDataList, @NonNull MideRexInfo mideRexInfo);
}
