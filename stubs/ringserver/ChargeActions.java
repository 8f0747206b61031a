/*
 * Part of the app server's stand-in (see RingServer): the charging sounds. The catalogue's
 * <charge> holds the charging rings (tags: the tag lists they are on, -5 being the charging
 * sounds); the charging videos are the <videos> on list 101 (VideoActions).
 */
package ringserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

final class ChargeActions {
    private ChargeActions() {
    }

    private static Element charge(RingServer s) {
        return RingServer.first(s.catalogue(), "charge");
    }

    /** The rings (listed or charging) that carry the tag themselves; listRingByTag (SheetActions) adds its sheets' rings. */
    static List<Element> tagged(RingServer s, String tag) {
        List<Element> rings = new ArrayList<>();
        for (Element r : s.rings()) {
            if (RingServer.has(r.getAttribute("tags"), tag)) {
                rings.add(r);
            }
        }
        for (Element r : RingServer.children(charge(s), "ring")) {
            if (RingServer.has(r.getAttribute("tags"), tag)) {
                rings.add(r);
            }
        }
        return rings;
    }
}
