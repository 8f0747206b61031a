// A stand-in for MobTech's SMS verification SDK (cn.smssdk), which no registry serves. Holds only
// what the app calls. No text message can be sent here: getVerificationCode "sends" the
// stand-in's fixed test code TEST_CODE (1234) to the number, and submitVerificationCode accepts
// exactly that code for a number a code was sent to; anything else is reported as an error.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** The code every "sent" message carries. */
    public static final String TEST_CODE = "1234";

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Set<String> codeSentTo = new HashSet<>();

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
            codeSentTo.add(country + phone);
        }
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (SMSSDK.class) {
            ok = codeSentTo.contains(country + phone) && TEST_CODE.equals(code);
        }
        if (ok) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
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
