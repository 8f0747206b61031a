/*
 * Part of the app server's stand-in (see RingServer): the CDN files of the permission module
 * served by path from stubs/ringserver/res/ beside the catalogue: /res/permission.db, the
 * device table (manufacturer and model to config id), and /res/permission/ID.db, the permission
 * list of each config id (JSON, as PermissionConfigParser reads it).
 */
package ringserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class PermissionFiles {
    private PermissionFiles() {
    }

    /** The file at path under res/ (beside the catalogue named by ringdd.server.data), or null. */
    static byte[] read(String path) throws IOException {
        File dir = new File(System.getProperty("ringdd.server.data", "stubs/ringserver/catalogue.xml"))
                .getAbsoluteFile().getParentFile();
        File file = new File(dir, path);
        if (path.contains("..") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }
}
