/*
 * Four callbacks, each keyed by a string tag, deliver MideRexInfo data. The loaded and refreshed
 * lists are marked @Nullable, so implementers must allow for null there, while an appended
 * response is marked non-null and onSheetLoaded passes a single info.
 */
package app.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.base.bean.MideRexInfo;

import app.event.ActivityEventListener;

import java.util.List;

public interface SheetListener extends ActivityEventListener {
    // 列表加载完毕
    void onSheetsLoaded(String tag, @Nullable List<MideRexInfo> infoList);

    // 列表刷新完毕
    void onSheetsRefreshed(String tag, @Nullable List<MideRexInfo> infoList);

    // 单个列表加载完毕
    void onSheetLoaded(String tag, MideRexInfo info);

    // 追加了列表
    void onSheetsAppended(String tag, @NonNull List<MideRexInfo> response);
}
