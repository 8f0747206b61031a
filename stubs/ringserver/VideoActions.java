/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the video actions
 * and the video files. The catalogue's <videos> holds the short videos: each names the ring whose
 * sound it uses (ring) and the video lists it is on (lists). The server makes each video's files
 * itself: /video/RID.mp4, a tiny MP4 (file type and an empty movie header) carrying the video's id,
 * and /video/RID.png, a small cover in a colour of its own.
 */
package ringserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class VideoActions {
    private VideoActions() {
    }

    static List<Element> videos(RingServer server) {
        List<Element> videos = new ArrayList<>();
        for (Element group : RingServer.children(server.catalogue(), "videos")) {
            videos.addAll(RingServer.children(group, "video"));
        }
        return videos;
    }

    /** listVideos: the videos on video list "id" (0 is the video tab's list). */
    static String listVideos(RingServer server, Map<String, String> p) throws Exception {
        String id = p.getOrDefault("id", "0");
        return page(server, p, v -> RingServer.has(v.getAttribute("lists"), id));
    }

    /**
     * listSameRingVideo and getrelatedvideo: the videos made with one ring. rid names the ring, or
     * a video, which stands for the ring it was made with.
     */
    static String listRingVideos(RingServer server, Map<String, String> p) throws Exception {
        String rid = p.getOrDefault("rid", "");
        for (Element v : videos(server)) {
            if (v.getAttribute("rid").equals(rid)) {
                rid = v.getAttribute("ring");
            }
        }
        String ring = rid;
        return page(server, p, v -> !ring.isEmpty() && v.getAttribute("ring").equals(ring));
    }

    /** uservideolist: the videos user tuid made. */
    static String userVideos(RingServer server, Map<String, String> p) throws Exception {
        String tuid = p.getOrDefault("tuid", "");
        return page(server, p, v -> v.getAttribute("uid").equals(tuid));
    }

    /** A page of the matching videos, as RingServer.ringList pages rings. */
    static String page(RingServer server, Map<String, String> p, RingServer.Match match) throws Exception {
        List<Element> found = new ArrayList<>();
        StringBuilder rids = new StringBuilder();
        for (Element v : videos(server)) {
            if (match.test(v)) {
                found.add(v);
                rids.append(v.getAttribute("rid")).append(',');
            }
        }
        int page = RingServer.intOf(p.get("page"), 0);
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 20));
        String sig = Integer.toHexString(rids.toString().hashCode());
        if (page == 0 && sig.equals(p.get("sig"))) {
            return "no change";
        }
        String base = "http://" + server.host() + "/";
        Document doc = RingServer.newDoc();
        Element list = doc.createElement("list");
        list.setAttribute("baseurl", base);
        list.setAttribute("page", String.valueOf(page));
        list.setAttribute("hasmore", (page + 1) * size < found.size() ? "1" : "0");
        list.setAttribute("sig", sig);
        list.setAttribute("total", String.valueOf(found.size()));
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Element v = (Element) doc.importNode(found.get(i), false);
            String rid = v.getAttribute("rid");
            v.setAttribute("video_url", base + "video/" + rid + ".mp4");
            v.setAttribute("cover_url", base + "video/" + rid + ".png");
            v.setAttribute("mp3url", "audio/" + v.getAttribute("ring") + ".wav");
            v.removeAttribute("lists");
            v.removeAttribute("ring");
            list.appendChild(v);
        }
        return RingServer.xml(list);
    }

    /** The body for /video/RID.mp4 or /video/RID.png, or null for another path. */
    static byte[] file(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".mp4")) {
            return mp4(name.substring(0, name.length() - 4));
        }
        if (name.endsWith(".png")) {
            return cover(name.hashCode());
        }
        return null;
    }

    /** An MP4 without tracks: ftyp, a movie header of three seconds, and a free box with the id. */
    private static byte[] mp4(String rid) {
        byte[] text = ("video " + rid).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8 + text.length);
        b.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0x200)
                .put("isom".getBytes()).put("mp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(3000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(1);
        b.putInt(8 + text.length).put("free".getBytes()).put(text);
        return b.array();
    }

    private static byte[] cover(int seed) throws Exception {
        BufferedImage image = new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 9; x++) {
                image.setRGB(x, y, 0x404040 | (seed & 0xbfbfbf));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
