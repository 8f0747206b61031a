package com.soldaren.ui.makevideo.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import app.core.base.log.Logger;

/**
 * Copies the sound track of a video into its own file without re-encoding. An mp3 track is
 * written as plain mp3 frames; any other codec (usually aac) goes into an mp4 container, which
 * players recognise whatever the file's extension.
 */
public class AudioExtractor {
    private static final String TAG = "AudioExtractor";
    private static final int BUFFER_SIZE = 256 * 1024;

    /**
     * @return true when outPath holds the sound track; false when the video has none or reading
     * or writing failed (a partial file is deleted)
     */
    public static boolean extractAudio(String videoPath, String outPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                Logger.w(TAG, "no audio track: " + videoPath);
                return false;
            }
            extractor.selectTrack(track);
            File out = new File(outPath);
            File dir = out.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            boolean ok = "audio/mpeg".equals(format.getString(MediaFormat.KEY_MIME))
                    ? copyRaw(extractor, out) : copyToMp4(extractor, format, out);
            if (!ok) {
                out.delete();
            }
            return ok;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "extract failed: " + e);
            new File(outPath).delete();
            return false;
        } finally {
            extractor.release();
        }
    }

    private static boolean copyRaw(MediaExtractor extractor, File out) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        byte[] bytes = new byte[BUFFER_SIZE];
        long total = 0;
        try (OutputStream os = new FileOutputStream(out)) {
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                buffer.get(bytes, 0, size);
                buffer.clear();
                os.write(bytes, 0, size);
                total += size;
                extractor.advance();
            }
        }
        return total > 0;
    }

    private static boolean copyToMp4(MediaExtractor extractor, MediaFormat format, File out) throws IOException {
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int track = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int samples = 0;
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(track, buffer, info);
                samples++;
                extractor.advance();
            }
            muxer.stop();
            return samples > 0;
        } finally {
            muxer.release();
        }
    }
}
