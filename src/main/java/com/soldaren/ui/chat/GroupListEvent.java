/*
 * Chat event carrying a list of PairedInfo groups, stored as passed in and returned unchanged by
 * getGroups.
 */
package com.soldaren.ui.chat;

import com.soldaren.ringtone.tim.PairedInfo;

import java.util.List;

public class GroupListEvent extends ChatEvent {

    private List<PairedInfo> groups;

    public GroupListEvent(List<PairedInfo> groups) {
        this.groups = groups;
    }

    public List<PairedInfo> getGroups() {
        return groups;
    }
}
