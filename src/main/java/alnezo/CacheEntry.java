package alnezo;

/**
 * One number to look up in NumberCacheClient, built from a NumberQuery: second is the number,
 * simIndex the SIM slot (-1 unknown, 0 first, 1 second), the rest the query's other values.
 */
class CacheEntry {
    String second;
    int simIndex = -1;
    String fifth;
    String seventh;
    String eighth;
    String ninth;
    String tenth;
}
