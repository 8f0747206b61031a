/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the home tab's artist and
 * collection lists. hotartist lists the artists of the catalogue's <rings>, those with most
 * rings first, each with its first ring as its work; getcollects lists the <collects>, each a ring
 * list whose rings getlist serves (its id is the list id). ArtistData and CollectData read them.
 */
package ringserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ListActions {
    private ListActions() {
    }

    /** hotartist: a page of the artists, most rings first (in catalogue order among equals). */
    static String artists(RingServer s, Map<String, String> p) throws Exception {
        Map<String, List<Element>> byArtist = new LinkedHashMap<>();
        for (Element r : s.rings()) {
            byArtist.computeIfAbsent(r.getAttribute("artist"), k -> new ArrayList<>()).add(r);
        }
        List<List<Element>> ranked = new ArrayList<>(byArtist.values());
        ranked.sort((a, b) -> b.size() - a.size());
        Document doc = RingServer.newDoc();
        List<Element> found = new ArrayList<>();
        for (List<Element> rings : ranked) {
            Element artist = doc.createElement("artist");
            artist.setAttribute("name", rings.get(0).getAttribute("artist"));
            artist.setAttribute("work", rings.get(0).getAttribute("name"));
            artist.setAttribute("sale", String.valueOf(rings.size()));
            found.add(artist);
        }
        return page(doc, p, found);
    }

    /** getcollects: a page of the catalogue's collections. */
    static String collects(RingServer s, Map<String, String> p) throws Exception {
        Document doc = RingServer.newDoc();
        List<Element> found = new ArrayList<>();
        for (Element c : RingServer.children(RingServer.first(s.catalogue(), "collects"), "collect")) {
            found.add((Element) doc.importNode(c, false));
        }
        return page(doc, p, found);
    }

    private static String page(Document doc, Map<String, String> p, List<Element> found) throws Exception {
        int page = RingServer.intOf(p.get("page"), 0);
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        Element list = doc.createElement("list");
        list.setAttribute("page", String.valueOf(page));
        list.setAttribute("hasmore", (page + 1) * size < found.size() ? "1" : "0");
        list.setAttribute("total", String.valueOf(found.size()));
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            list.appendChild(found.get(i));
        }
        return RingServer.xml(list);
    }
}
