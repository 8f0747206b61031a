/*
 * Part of the app server's stand-in (see RingServer): the charging sounds and videos (J26). The
 * catalogue's <charge> holds the charging rings (tags: the tag lists they are on, -5 being the
 * charging sounds) and the charging videos (lists: the video lists they are on, 101 being the
 * charging videos). Each charging video's file, /charge/RID.mp4, the server makes itself: a tiny
 * MP4 (file type box and a free box carrying the id).
 */
package ringserver;

import org.w3c.dom.Element;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChargeActions {
    private ChargeActions() {
    }

    private static Element charge(RingServer s) {
        return RingServer.first(s.catalogue(), "charge");
    }

    /** listRingByTag &tagId &page &pagesize: a page of the rings (listed or charging) with that tag. */
    static String listRingByTag(RingServer s, Map<String, String> p) throws Exception {
        List<Element> rings = new ArrayList<>(s.rings());
        rings.addAll(RingServer.children(charge(s), "ring"));
        String tag = p.getOrDefault("tagId", "");
        return s.ringList(p, rings, r -> RingServer.has(r.getAttribute("tags"), tag));
    }

    /** listVideos &id &page &pagesize: a page of the charging videos on video list "id", with their file's address. */
    static String listVideos(RingServer s, Map<String, String> p) throws Exception {
        List<Element> videos = new ArrayList<>();
        for (Element v : RingServer.children(charge(s), "video")) {
            Element copy = (Element) v.cloneNode(false);
            copy.setAttribute("video_url", "http://" + s.host() + "/charge/" + v.getAttribute("rid") + ".mp4");
            videos.add(copy);
        }
        String id = p.getOrDefault("id", "");
        return s.ringList(p, videos, v -> RingServer.has(v.getAttribute("lists"), id));
    }

    /** The body of /charge/RID.mp4. */
    static byte[] videoFile(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] text = ("charging video " + name.replace(".mp4", "")).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + text.length);
        b.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0x200)
                .put("isom".getBytes()).put("mp41".getBytes());
        b.putInt(8 + text.length).put("free".getBytes()).put(text);
        return b.array();
    }
}
