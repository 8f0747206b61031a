/*
 * Task variant that passes the request's context, URI, path and title to the dispatcher's
 * alarm-sound setter and reports action code 7 on success.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

class AlarmRingtoneTask extends RingtoneTask {
    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest req, @NonNull RingtoneTask.TaskResult result) {
        boolean ok = RingtoneDispatcher.getInstance()
                .setAlarmSound(req.getContext(), req.getUri(), req.getPath(), req.getTitle());

        if (ok) {
            result.setActionCode(7);
        }
        return ok;
    }
}
