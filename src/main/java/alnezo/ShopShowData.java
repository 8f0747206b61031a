package alnezo;

/**
 * A shop's show card as NumberCacheClient holds it; empty marks one with nothing in it.
 */
class ShopShowData {
    boolean empty;
    String first;
    String second;
    String third;
}
