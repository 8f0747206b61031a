// Stand-in for the short-video module's recorder and editor screens, which the first commit lacks
// (they called DuoSVideoSdk's package-private notify methods): a video the stand-in recorder got
// from the camera is copied into the app's files, measured, and handed to the pipeline listeners
// as recorded and then composed as it is (there is no editor).
package com.soldaren.ringtone.duosvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoPipeline {
    public static void recorded(Activity activity, Uri video, String musicId) {
        File dir = new File(activity.getFilesDir(), "svideo");
        dir.mkdirs();
        String name = "VID_" + System.currentTimeMillis();
        File out = new File(dir, name + ".mp4");
        try (InputStream in = activity.getContentResolver().openInputStream(video);
             OutputStream copy = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                copy.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return;
        }
        OutputParams.Builder params = new OutputParams.Builder().setOutputPath(out.getPath()).setMusicId(musicId);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(out.getPath());
            params.setDuration(number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)))
                    .setVideoWidth((int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)))
                    .setVideoHeight((int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                File cover = new File(dir, name + ".jpg");
                try (OutputStream jpg = new FileOutputStream(cover)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
                }
                params.setThumbnailPath(cover.getPath());
            }
            retriever.release();
        } catch (Exception e) {
            // an unreadable video keeps 0 for its size and length
        }
        DuoSVideoSdk.notifyRecordFinished(activity, params.build());
        DuoSVideoSdk.notifyComposeFinished(activity, params.build());
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
