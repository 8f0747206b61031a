package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * 按 RingtoneBuilder.setRingType 给出的类型位设置铃声：来电、通知（按卡槽）、闹钟、联系人。
 * 动作码是设置成功的类型位，至少一项成功即算成功。
 */
class DefaultRingtoneTask extends RingtoneTask {

    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult result) {
        RingtoneDispatcher dispatcher = RingtoneDispatcher.getInstance();
        int type = request.getRingtoneType();
        int actionCode = 0;

        if ((type & RingtoneBuilder.TYPE_RINGTONE) != 0
                && dispatcher.setSoundForSlot(request.getSimId(), request.getContext(),
                request.getUri(), request.getPath(), request.getTitle())) {
            actionCode |= RingtoneBuilder.TYPE_RINGTONE;
        }
        if ((type & RingtoneBuilder.TYPE_NOTIFICATION) != 0
                && dispatcher.setSoundForSlotUri(request.getSimId(), request.getContext(),
                request.getUri(), request.getPath(), request.getTitle())) {
            actionCode |= RingtoneBuilder.TYPE_NOTIFICATION;
        }
        if ((type & RingtoneBuilder.TYPE_ALARM) != 0
                && dispatcher.setDefaultAlarm(request.getContext(), request.getUri())) {
            actionCode |= RingtoneBuilder.TYPE_ALARM;
        }
        if ((type & RingtoneBuilder.TYPE_CONTACT) != 0) {
            // 联系人铃声：mirror urls 是联系人 id
            String[] contactIds = request.getMirrorUrls();
            if (contactIds != null && contactIds.length > 0) {
                result.setUrls(contactIds);
                ArrayList<String> setIds = new ArrayList<>();
                for (String contactId : contactIds) {
                    if (dispatcher.setRingtoneByName(request.getContext(), contactId, request.getUri())) {
                        setIds.add(contactId);
                    }
                }
                result.setFiles(setIds);
                if (!setIds.isEmpty()) {
                    actionCode |= RingtoneBuilder.TYPE_CONTACT;
                }
            }
        }

        result.setActionCode(actionCode);
        return actionCode != 0;
    }
}
