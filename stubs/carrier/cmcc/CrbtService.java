// A stand-in for China Mobile's ringback (CRBT) service that the Migu ring SDK reaches, which can't
// be had here. It keeps each phone number's state in memory: the SMS login code "sent" to it, the
// login token handed out for the right code, whether its ringback service is open, its monthly
// membership and its current ringback tone. Membership is billing: every number starts unpaid and
// nothing the app calls makes it a member; only setMember (a test's own call, standing for a paid
// order) does. Its rings are those with a China Mobile id (cid) in the app server's catalogue
// (stubs/ringserver/catalogue.xml, setting ringdd.server.data); their files are the app server
// stand-in's (at the setting ringdd.server.host).
package carrier.cmcc;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class CrbtService {

    static class Number {
        String code;
        String token;
        boolean member;
        boolean crbtOpen;
        String ring;
    }

    private static final Map<String, Number> NUMBERS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private static Number of(String phone) {
        Number n = NUMBERS.get(phone);
        if (n == null) {
            n = new Number();
            NUMBERS.put(phone, n);
        }
        return n;
    }

    /** "Sends" a new six-digit login code to phone; false for a number that isn't a phone number. */
    public static synchronized boolean sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return false;
        }
        of(phone).code = String.format("%06d", RANDOM.nextInt(1000000));
        return true;
    }

    /** The token for phone if code is the one last sent to it (used once), else null. */
    public static synchronized String login(String phone, String code) {
        Number n = NUMBERS.get(phone);
        if (n == null || n.code == null || !n.code.equals(code)) {
            return null;
        }
        n.code = null;
        n.token = UUID.randomUUID().toString();
        TOKENS.put(n.token, phone);
        return n.token;
    }

    /** The number a token was handed out for, while it is that number's token. */
    public static synchronized String phoneOf(String token) {
        String phone = token == null ? null : TOKENS.get(token);
        return phone != null && token.equals(of(phone).token) ? phone : null;
    }

    public static synchronized boolean isMember(String phone) {
        return phone != null && of(phone).member;
    }

    public static synchronized boolean isCrbtOpen(String phone) {
        return phone != null && of(phone).crbtOpen;
    }

    /** Sets ringId as the ringback tone of the token's number: only for a member. */
    public static synchronized boolean setRing(String token, String ringId) {
        String phone = phoneOf(token);
        if (phone == null || !of(phone).member || ringId == null || ringId.isEmpty()) {
            return false;
        }
        of(phone).crbtOpen = true;
        of(phone).ring = ringId;
        return true;
    }

    /** The number's current ringback tone id, or null. */
    public static synchronized String ringOf(String phone) {
        return phone == null ? null : of(phone).ring;
    }

    /** The link to the file of the ring with China Mobile id ringId, or null for a ring not served. */
    public static String ringLink(String ringId) {
        try {
            NodeList rings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(System.getProperty("ringdd.server.data", "stubs/ringserver/catalogue.xml")))
                    .getElementsByTagName("ring");
            for (int i = 0; i < rings.getLength(); i++) {
                Element ring = (Element) rings.item(i);
                if (ringId != null && !ringId.isEmpty() && ringId.equals(ring.getAttribute("cid"))) {
                    return "http://" + System.getProperty("ringdd.server.host") + "/audio/" + ring.getAttribute("rid") + ".mp3";
                }
            }
        } catch (Exception e) {
            // an unreadable catalogue serves no ring
        }
        return null;
    }

    // --- for tests only: what the phone's owner sees and what billing sets ---

    /** The code last "sent" to phone by SMS (what the phone's owner reads), or null. */
    public static synchronized String smsInbox(String phone) {
        return of(phone).code;
    }

    /** Stands for a paid monthly order of phone; the app can't call it. */
    public static synchronized void setMember(String phone, boolean member) {
        of(phone).member = member;
    }
}
