package alnezo;

/**
 * A number's attribution as NumberCacheClient holds it; empty marks one with nothing in it.
 */
class PhoneAttrData {
    boolean empty;
    String first;
    String second;
}
