// A stand-in for MobTech's SMS verification SDK (cn.smssdk), which no registry serves. Holds only
// what the app calls. No text message can be sent here: getVerificationCode makes a fresh
// four-digit code for the number and "sends" it (lastSentCode reads that phone's message), and
// submitVerificationCode accepts exactly the last code sent to that number; anything else is
// reported as an error.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codeSentTo = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SMSSDK() {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        synchronized (SMSSDK.class) {
            codeSentTo.put(country + phone, String.format("%04d", random.nextInt(10000)));
        }
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (SMSSDK.class) {
            ok = code != null && code.equals(codeSentTo.get(country + phone));
        }
        if (ok) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    /** The text message the phone with this number got last: its code, or null. */
    public static synchronized String lastSentCode(String country, String phone) {
        return codeSentTo.get(country + phone);
    }

    private static void report(int event, int result, Object data) {
        List<EventHandler> now;
        synchronized (SMSSDK.class) {
            now = new ArrayList<>(handlers);
        }
        for (EventHandler handler : now) {
            handler.afterEvent(event, result, data);
        }
    }
}
