// A stand-in for MobTech's SMS verification SDK (cn.smssdk), which no registry serves. Holds only
// what the app calls.
package cn.smssdk;

/**
 * Told how a request to the SMS service went: event is the request (SMSSDK.EVENT_*), result
 * SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR (then data is the Throwable).
 */
public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
