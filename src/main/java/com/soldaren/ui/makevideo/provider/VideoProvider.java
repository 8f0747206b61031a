/*
 * Builds lists of candidate videos in two ways: a MediaStore query for mp4 rows filtered by
 * server-configured duration and size limits, or a scan of server-configured directories under the
 * root directory. The scan runs through getVideos, which loads a JSON cache of previously accepted
 * files keyed by absolute path. It passes that map to scanAllPaths and scanDirectory so cached
 * files skip probing, while new files are probed through createVideoInfo, getVideoDuration and
 * isVideoAcceptable. The results are sorted newest first and written back to the cache. The
 * scanned list is kept in cachedVideos, so only the first getVideos call per instance reads the
 * cache and scans.
 */
package com.soldaren.ui.makevideo.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.core.base.log.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makevideo.model.VideoInfo;
import com.soldaren.ui.makevideo.source.VideoSource;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VideoProvider implements VideoSource {
    private static final String TAG = "VideoProvider";

    private Activity activity;
    /**
     * Null until getVideos first runs; after that the same list is returned on every call.
     */
    private ArrayList<VideoInfo> cachedVideos = null;
    private String cacheFilePath;

    public VideoProvider(Activity activity) {
        // JSON list of accepted VideoInfo objects, written after a non-empty scan and read back as
        // a path lookup before the next one.
        cacheFilePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "last_video_scan_cache.dat";
        this.activity = activity;
    }

    /**
     * Probes one file and returns a VideoInfo or null. Files under 100 KB are dropped before any
     * media probing. Otherwise the duration is read and the file is dropped when it holds fewer
     * than 64,000 bytes per whole second. maxSize is in megabytes and is applied by
     * isVideoAcceptable.
     */
    private VideoInfo createVideoInfo(int maxSize, File file) {
        long size = FileUtils2.getFileSize(file);
        if (size < 1024 * 100) {
            return null;
        }

        VideoInfo video = new VideoInfo();
        video.setPath(file.getAbsolutePath());

        String displayName = "";
        video.setDisplayName(displayName);

        long duration = getVideoDuration(video.getPath());
        // 比特率太小
        if (duration / 1000 * 500 * 128 > size) {
            return null;
        }

        video.setDuration(duration);
        video.setSize(size);

        if (isVideoAcceptable(video, maxSize)) {
            return video;
        } else {
            Logger.info(TAG, "shortVideoFilter return false");
        }

        return null;
    }

    /**
     * 获取视频时长（毫秒）
     */
    private static int getVideoDuration(String videoPath) {
        long duration = 0;
        // API levels above 10 try MediaMetadataRetriever first; a missing or unparsable duration
        // throws inside the try and leaves duration at 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(RingDDApp.getAppContext(), Uri.fromFile(new File(videoPath)));
                duration = Long.parseLong(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error(TAG, "duration_Retriever_err: " + videoPath);
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Zero means the retriever was skipped or failed, so MediaPlayer.prepare is tried as a
        // second probe; if that also fails, 0 is returned.
        if (duration == 0) {
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                player.setDataSource(videoPath);
                player.prepare();

                duration = player.getDuration();
            } catch (Exception ex) {
                Logger.error(TAG, "duration_player_err: " + videoPath);
            } finally {
                if (player != null) {
                    player.release();
                }
            }
        }

        return (int) duration;
    }

    /**
     * Lists files under path and keeps those that are cached or pass createVideoInfo, tagging each
     * with album and its current modification time. A cached entry is reused without probing its
     * size or duration again, and a path mapped to null in the cache is skipped rather than
     * probed.
     */
    private List<VideoInfo> scanDirectory(String path, int maxSize, HashMap<String, VideoInfo> cache, String album) {
        List<VideoInfo> videos = new ArrayList<>();
        for (File file : FileUtils2.listFiles(path, null, 2)) {
            if (cache.containsKey(file.getAbsolutePath())) {
                VideoInfo cacheVideo = cache.get(file.getAbsolutePath());
                if (cacheVideo != null) {
                    // Refreshed on each scan because the cached copy carries the values from the
                    // earlier run.
                    cacheVideo.setModifyTime(file.lastModified());
                    cacheVideo.setAlbum(album);
                    videos.add(cacheVideo);
                }
            } else {
                VideoInfo video = createVideoInfo(maxSize, file);
                if (video != null) {
                    video.setAlbum(album);
                    videos.add(video);
                    video.setModifyTime(file.lastModified());
                }
            }
        }
        return videos;
    }

    /**
     * 遍历扫描目录
     */
    private List<VideoInfo> scanAllPaths(HashMap<String, VideoInfo> cache) {
        // video_path and video_package are parallel '|'-separated lists, and entry i of each is
        // paired. For example, "a|b" with "p|q" scans root/a as album p and root/b as album q,
        // each with a 20 MB cap.
        String pathStrs = ServerConfig.getInstance().getString("video_path");
        String[] vpaths = pathStrs.split("\\|");
        List<String> paths = null;
        if (vpaths.length > 0) {
            paths = Arrays.asList(vpaths);
        }

        String pkgStrs = ServerConfig.getInstance().getString("video_package");
        String[] vpkgs = pkgStrs.split("\\|");
        List<String> packages = null;
        if (vpkgs.length > 0) {
            packages = Arrays.asList(vpkgs);
        }

        String rootPath = DirManager.getDirPath(DirManager.ROOT_DIR_ID);
        List<VideoInfo> videos = new ArrayList<>();
        List<VideoInfo> tempVideos;
        if (null != paths && null != packages) {
            for (int i = 0; i < paths.size(); i++) {
                String dirPath = rootPath + "/" + paths.get(i);
                tempVideos = scanDirectory(dirPath, 20, cache, packages.get(i));
                Logger.info(TAG, "scan path:" + dirPath);
                Logger.info(TAG, "file num:" + tempVideos.size());
                videos.addAll(tempVideos);
            }
        }

        // 按修改时间从新到旧排序
        Collections.sort(videos, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo o1, VideoInfo o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                } else {
                    long lt = o1.getModifyTime();
                    long rt = o2.getModifyTime();

                    // A larger modification time sorts earlier, which gives descending order.
                    if (lt < rt) {
                        return 1;
                    } else if (lt == rt) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            }
        });

        return videos;
    }

    /**
     * Rejects files under 100 KB, longer than 240,000 ms, larger than maxSize MB, or above 524,288
     * bytes per millisecond. Each rejection logs a numbered reason from 1 to 4.
     */
    private boolean isVideoAcceptable(VideoInfo info, int maxSize) {
        if (info.getSize() < 1024 * 100) {
            Logger.info(TAG, "1");
            return false;
        }
        // 超过4分钟不上传
        if (info.getDuration() > 4 * 60 * 1000) {
            Logger.info(TAG, "2");
            return false;
        }
        if (info.getSize() > maxSize * 1024 * 1024) {
            Logger.info(TAG, "3");
            return false;
        }
        // 比特率太大
        if (info.getDuration() > 0 && info.getSize() / info.getDuration() > 500 * 1024 * 1024 / 1000) {
            Logger.info(TAG, "4");
            return false;
        }

        return true;
    }

    /**
     * Reads mp4 rows from external video storage, ordered by title, and returns them as VideoInfo
     * objects, or null when no cursor is returned. Rows whose duration exceeds
     * album_upload_duration_limit seconds (default 120) or whose size exceeds
     * album_upload_SIZE_LIMIT MB (default 20) are skipped.
     */
    @Override
    public List<?> queryMediaStore() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        /** 防抖动设置 */
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;

        ContentResolver contentResolver = activity.getContentResolver();
        if (null == activity) {
            return null;
        }

        String selection = MediaStore.Video.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"video/mp4"};
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, MediaStore.Video.Media.TITLE);
        if (null == cursor) {
            return null;
        }
        List<VideoInfo> videoList = new ArrayList<VideoInfo>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            // The limit is in seconds: with the default 120, a 125,000 ms video is skipped because
            // 125,000 > 120,000.
            if (duration > ServerConfig.getInstance().getInt("album_upload_duration_limit", 120) * 1000) {
                // 过滤大于一定时长的视频
                continue;
            }

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            // 太大了，过滤掉。过滤掉太大的文件
            if (size > ServerConfig.getInstance().getInt("album_upload_SIZE_LIMIT", 20) * 1024L * 1024L) {
                Logger.info(TAG, "太大了，过滤掉， 大小：" + (size / (1024 * 1024)));
                continue;
            }

            VideoInfo fileInfo = new VideoInfo(id, title, album, artist, displayName, mimeType, path, size, duration, 0L);
            videoList.add(fileInfo);
        }
        cursor.close();
        return videoList;
    }

    /**
     * @param type 读取类型
     */
    @Override
    public List<?> loadVideos(int type) {
        // Only TYPE_MEDIA_STORE queries the media store; any other value, including TYPE_SCANNED,
        // goes to the memoized directory scan.
        if (type == TYPE_MEDIA_STORE) {
            return queryMediaStore();
        } else {
            return getVideos();
        }
    }

    public List<VideoInfo> getVideos() {
        if (cachedVideos == null) {
            cachedVideos = new ArrayList<>();
            HashMap<String, VideoInfo> cache = new HashMap<>();
            try {
                String buffer = FileUtils2.readFile(cacheFilePath);
                if (!StringUtils.isEmpty(buffer)) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<VideoInfo>>() {
                    }.getType();
                    List<VideoInfo> tempVideos = gson.fromJson(buffer, type);
                    if (tempVideos != null) {
                        for (VideoInfo video : tempVideos) {
                            // For a duplicated path, the first entry is kept.
                            if (!cache.containsKey(video.getPath())) {
                                cache.put(video.getPath(), video);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<VideoInfo> tmep = scanAllPaths(cache);
            cachedVideos.addAll(tmep);
            // An empty result leaves the old cache file untouched.
            if (cachedVideos.size() > 0) {
                try {
                    Gson gson = new Gson();
                    FileUtils2.writeFile(cacheFilePath, gson.toJson(cachedVideos));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cachedVideos;
    }


}
