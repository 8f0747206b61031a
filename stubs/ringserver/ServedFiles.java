/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): files the app fetches by
 * path. The in-app update's package at the path the config's update item names: a zip (as an
 * APK is) that the server writes, carrying the offered version; and the search page's banner,
 * /ringv1/xmldata/searchad_ar.xml: <apps><app name desc icon package source/></apps> from the
 * catalogue's <searchad> apps.
 */
package ringserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ServedFiles {
    static final String SEARCH_AD_PATH = "/ringv1/xmldata/searchad_ar.xml";

    private ServedFiles() {
    }

    private static Element update(RingServer s) {
        synchronized (s) {
            for (Element item : RingServer.children(RingServer.first(s.catalogue(), "config"), "item")) {
                if (item.getAttribute("name").equals("update")) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Whether path is the one the update item's url names. */
    static boolean isUpdate(RingServer s, String path) {
        Element update = update(s);
        return update != null && path.equals(URI.create(update.getAttribute("url")).getPath());
    }

    /** The update package: a zip whose manifest names the offered version. */
    static byte[] updatePackage(RingServer s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion: " + update(s).getAttribute("ver") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** The search banner's apps, in the catalogue's order. */
    static String searchAds(RingServer s) throws Exception {
        Document doc = RingServer.newDoc();
        Element apps = doc.createElement("apps");
        for (Element app : RingServer.children(RingServer.first(s.catalogue(), "searchad"), "app")) {
            apps.appendChild(doc.importNode(app, false));
        }
        return RingServer.xml(apps);
    }
}
