package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * TYPE_RINGTONE and TYPE_NOTIFICATION take RingtoneManager's values 1 and 2, the same as
 * TYPE_SLOT_ONE and TYPE_SLOT_TWO. The type bits are also the action codes the tasks report:
 * 1 ringtone, 2 notification, 4 alarm, 8 contact. TYPE_ALL is 1 | 2 | 4 = 7 and leaves out
 * TYPE_CONTACT (8).
 */
@SuppressWarnings("unused")
public final class RingtoneBuilder {
    /**
     * 铃声类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RingType {
    }

    /**
     * 设置手机铃声
     */
    public static final int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
    /**
     * 设置通知铃声
     */
    public static final int TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    /**
     * 卡槽一
     */
    public static final int TYPE_SLOT_ONE = 0x00000001; // 1
    /**
     * 卡槽二
     */
    public static final int TYPE_SLOT_TWO = 0x00000002; // 2
    /**
     * 设置闹钟铃声
     */
    public static final int TYPE_ALARM = 0x00000004; // 4
    /**
     * 设置联系人铃声
     */
    public static final int TYPE_CONTACT = 0x00000008; // 8
    /**
     * 所有类型都设置
     */
    public static final int TYPE_ALL = TYPE_RINGTONE | TYPE_NOTIFICATION | TYPE_ALARM;
    /**
     * 不需要设置
     */
    public static final int TYPE_NONE = 0;

    private final RingtoneRequest requestConfig;
    /**
     * Set at most once, either by the three-argument constructor or by setRingType. start requires
     * it.
     */
    private RingtoneTask task;

    /**
     * 声音类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SoundType {
    }

    RingtoneBuilder(@NonNull Context context, @NonNull RingtoneTask task, @RingType int ringType) {
        requestConfig = new RingtoneRequest(context);
        requestConfig.setRingtoneType(ringType);
        this.task = task;
    }

    /**
     * No task yet, so setRingType must be called before start.
     */
    RingtoneBuilder(@NonNull Context context) {
        requestConfig = new RingtoneRequest(context);
    }

    /**
     * 设置这个铃声的名称
     *
     * @param artist 铃声名称
     * @return this
     */
    public RingtoneBuilder setSoundName(String artist) {
        requestConfig.setArtist(artist);
        return this;
    }

    /**
     * 设置监听
     *
     * @param listener 铃声设置回调
     * @return this
     */
    public RingtoneBuilder setListener(RingtoneSetListener listener) {
        requestConfig.setCallback(listener);
        return this;
    }

    /**
     * 设置铃声地址集合
     *
     * @param soundNames 可能的名称
     * @return this
     */
    public RingtoneBuilder setSoundNames(List<String> soundNames) {
        // A null or empty list leaves earlier mirror URLs untouched. setSoundPaths always
        // overwrites them.
        if (soundNames != null && !soundNames.isEmpty()) {
            String[] names = new String[soundNames.size()];
            requestConfig.setMirrorUrls(soundNames.toArray(names));
        }
        return this;
    }

    /**
     * 设置多个网络地址集合
     *
     * @param paths 音频网络地址
     * @return this
     */
    public RingtoneBuilder setSoundPaths(String... paths) {
        requestConfig.setMirrorUrls(paths);
        return this;
    }

    /**
     * 设置声音长度
     *
     * @param durationInMill 毫秒数
     * @return this
     */
    public RingtoneBuilder setDuration(long durationInMill) {
        requestConfig.setDuration(durationInMill);
        return this;
    }

    /**
     * 设置保存的本地路径
     *
     * @param path 保存路径
     * @return this
     */
    public RingtoneBuilder setPath(String path) {
        requestConfig.setPath(path);
        return this;
    }

    /**
     * 铃声的下载地址（本地文件不存在时下载）
     *
     * @param name 下载地址
     * @return this
     */
    public RingtoneBuilder setPathName(String name) {
        requestConfig.setUrl(name);
        return this;
    }

    /**
     * 设置铃声类型
     *
     * @param ringType 铃声类型
     * @return this
     */
    public RingtoneBuilder setRingType(@RingType int ringType) {
        // Throws on any builder that already has a task, including those created with a preset
        // task.
        if (this.task != null) {
            throw new IllegalStateException("You have set the type already !");
        } else {
            requestConfig.setRingtoneType(ringType);
            task = new DefaultRingtoneTask();
            return this;
        }
    }

    /**
     * @see #TYPE_SLOT_ONE
     * @see #TYPE_SLOT_TWO
     */
    public RingtoneBuilder setFlags(int flags) {
        // Stored as the request's SIM id, meant to be TYPE_SLOT_ONE or TYPE_SLOT_TWO.
        requestConfig.setSimId(flags);
        return this;
    }

    /**
     * Runs the task with this builder's request and returns that same task object.
     */
    public RingtoneTask start() {
        if (this.task == null) {
            throw new IllegalStateException("Make sure 'ringType()' is called before start !");
        } else {
            this.task.execute(requestConfig);
            return this.task;
        }
    }

    public RingtoneBuilder setUri(Uri uri) {
        requestConfig.setUri(uri);
        return this;
    }

    /**
     * 设置铃声标题
     */
    public RingtoneBuilder setOutputName(String name) {
        requestConfig.setTitle(name);
        return this;
    }
}
