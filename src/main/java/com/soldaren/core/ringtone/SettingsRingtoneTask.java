/*
 * Task variant that, once the base task has a media URI, asks the dispatcher to make it the
 * default alarm and reports action code 4 on success.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

class SettingsRingtoneTask extends RingtoneTask {
    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest req, @NonNull RingtoneTask.TaskResult result) {
        if (RingtoneDispatcher.getInstance().setDefaultAlarm(req.getContext(), req.getUri())) {
            result.setActionCode(4);
            return true;
        }
        return false;
    }


}
