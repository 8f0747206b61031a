/*
 * Part of the app server's stand-in (see RingServer): the actions of ring downloads and
 * ringtone setting.
 */
package ringserver;

import org.w3c.dom.Element;

import java.util.Map;

final class RingtoneActions {
    /** The served tones are 8 kHz 16-bit mono: 128 kbit/s. */
    static final int TONE_BITRATE = 128000;

    private RingtoneActions() {
    }

    /**
     * geturlv1 (DownloadManager's anti-steal link): "bitrate TAB format TAB url" of the ring's file
     * in the format asked for; an unknown ring gets nothing.
     */
    static String antiStealUrl(RingServer server, Map<String, String> p) {
        String rid = p.getOrDefault("rid", "");
        String fmt = p.getOrDefault("fmt", "");
        if (fmt.isEmpty()) {
            fmt = "mp3";
        }
        for (Element r : server.rings()) {
            if (r.getAttribute("rid").equals(rid)) {
                return TONE_BITRATE + "\t" + fmt + "\thttp://" + server.host() + "/audio/" + rid + "." + fmt;
            }
        }
        return null;
    }
}
