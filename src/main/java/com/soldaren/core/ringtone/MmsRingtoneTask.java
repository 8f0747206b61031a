/*
 * Writes the message sound for the request's SIM slot through the dispatcher's Uri-based slot
 * setter and records action code 2 only when that write reports success.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

/**
 * 按卡槽设置消息铃声
 */
class MmsRingtoneTask extends RingtoneTask {
    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult result) {
        boolean ok = RingtoneDispatcher.getInstance().setSoundForSlotUri(request.getSimId(),
                request.getContext(), request.getUri(), request.getPath(),
                request.getTitle());
        if (ok) {
            result.setActionCode(2);
        }
        return ok;
    }
}
