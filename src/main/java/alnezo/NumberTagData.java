package alnezo;

/**
 * A tag as NumberCacheClient holds it.
 */
class NumberTagData {
    String first;
    String second;
}
