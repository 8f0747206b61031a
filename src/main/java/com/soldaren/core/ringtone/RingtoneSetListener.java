/*
 * Callback pair reporting a sound set's success, with its type and SIM slot, or its failure.
 */
package com.soldaren.core.ringtone;

public interface RingtoneSetListener {
    void onComplete(int type, int simId);

    void onError();
}
