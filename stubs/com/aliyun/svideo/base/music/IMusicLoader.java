// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.base.music.IMusicLoader (not served):
// the music source a recorder would offer.
package com.aliyun.svideo.base.music;

public interface IMusicLoader {
}
