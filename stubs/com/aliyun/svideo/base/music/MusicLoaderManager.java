// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.base.music.MusicLoaderManager (not
// served). The recorder is not available, so no music loader is used.
package com.aliyun.svideo.base.music;

public class MusicLoaderManager {
    private static final MusicLoaderManager instance = new MusicLoaderManager();

    public static MusicLoaderManager getInstance() {
        return instance;
    }

    public void setMusicLoader(IMusicLoader loader) {
    }
}
