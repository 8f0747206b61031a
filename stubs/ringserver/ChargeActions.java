/*
 * Part of the app server's stand-in (see RingServer): the charging sounds (J26). The catalogue's
 * <charge> holds the charging rings (tags: the tag lists they are on, -5 being the charging
 * sounds); the charging videos are the <videos> on list 101 (VideoActions).
 */
package ringserver;

import org.w3c.dom.Element;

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
}
