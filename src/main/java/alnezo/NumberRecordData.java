package alnezo;

/**
 * A number's category record as NumberCacheClient holds it.
 */
class NumberRecordData {
    String first;
    String second;
    String third;
    String fourth;
}
