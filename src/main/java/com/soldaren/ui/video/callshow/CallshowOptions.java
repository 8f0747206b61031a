/*
 * Mutable options filled by the settings dialog and passed on to applySetting: card choice, sound
 * source and an optional contact list. Setters return this for chaining. The defaults are all
 * cards and video sound; contacts stay null until a picker result arrives, which the dialog labels
 * as all contacts.
 */
package com.soldaren.ui.video.callshow;

import java.util.ArrayList;

public class CallshowOptions {
    public static final int CARD_ONE = 0;
    public static final int CARD_TWO = 1;
    public static final int CARD_ALL = 2;

    public static final int VOICE_VIDEO = 1;
    public static final int VOICE_OTHER = 2;

    private int cardType = CARD_ALL;

    private int voiceType = VOICE_VIDEO;
    private ArrayList<SimpleContact> contacts;

    public ArrayList<SimpleContact> getContacts() {
        return contacts;
    }

    public int getCardType() {
        return cardType;
    }

    @SuppressWarnings("WeakerAccess")
    public int getVoiceType() {
        return voiceType;
    }

    public CallshowOptions setContacts(ArrayList<SimpleContact> contacts) {
        this.contacts = contacts;
        return this;
    }

    public CallshowOptions setVoiceType(int voiceType) {
        this.voiceType = voiceType;
        return this;
    }

    public CallshowOptions setCardType(int cardType) {
        this.cardType = cardType;
        return this;
    }
}
