/*
 * Base item-click listener for song lists; subclasses read songList, which stays null until
 * setSongList is called.
 */
package com.soldaren.ui.utils;

import android.widget.AdapterView;

import com.soldaren.base.bean.DDList;

public abstract class SongItemClickListener implements AdapterView.OnItemClickListener {
    protected DDList songList;

    public void setSongList(DDList songList) {
        this.songList = songList;
    }


}
