package alnezo;

/**
 * One item of a number's detail as NumberCacheClient holds it.
 */
class NumberItemData {
    String first;
    String second;
    String fourth;
}
