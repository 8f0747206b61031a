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

    /**
     * The event's data is the room's radio update as JSON; its text form becomes the text.
     */
    public void parse(String data) {
        this.text = data;
    }
}
