/*
 * Writes the request's sound for its SIM slot through the dispatcher's setSoundForSlot and records
 * action code 1 only when that call reports success.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

/**
 * 设置短信通知铃声
 *
 */
class SlotOneRingtoneTask extends RingtoneTask {

    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult result) {
        boolean ok = RingtoneDispatcher.getInstance().setSoundForSlot(request.getSimId(),
                request.getContext(), request.getUri(), request.getPath(),
                request.getTitle());
        if (ok) {
            result.setActionCode(1);
        }
        return ok;
    }
}
