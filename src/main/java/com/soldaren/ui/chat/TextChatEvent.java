package com.soldaren.ui.chat;

/**
 * Text may be null or empty; LiveRingManager drops such events before they reach the radio.
 */
public class TextChatEvent extends ChatEvent {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
