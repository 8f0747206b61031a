package app.ad.cache;

import android.content.Context;

import com.soldaren.util.DirManager;

import java.io.File;

/**
 * The install-source markers the app leaves for promoted apps: one folder per promoted package
 * under the game-active folder, with one file per ad location that led to it.
 */
public class AdCacheHelper {
    private static final String NO_MEDIA = ".nomedia";

    private static final AdCacheHelper INSTANCE = new AdCacheHelper();

    private AdCacheHelper() {
    }

    public static AdCacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes every marker kept for packageId; the folder and its .nomedia file stay.
     */
    public void clearAdCache(Context context, String packageId) {
        File dir = new File(DirManager.getDirPath(DirManager.GAME_ACTIVE_DIR_ID) + packageId);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !NO_MEDIA.equals(file.getName())) {
                file.delete();
            }
        }
    }
}
