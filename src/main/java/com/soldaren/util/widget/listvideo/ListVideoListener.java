/*
 * Callbacks a list supplies so the shared video can check whether it may play and receive its play
 * state.
 */
package com.soldaren.util.widget.listvideo;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;

public interface ListVideoListener {
    boolean canPlay(@NonNull RingData ringData);
    boolean isActive();
    void setPlaying(boolean playing);
}
