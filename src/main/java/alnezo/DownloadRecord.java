package alnezo;

/**
 * One call record handed to NumberCacheClient.upload, built from a RecordInput; index is its
 * place among the records sent.
 */
class DownloadRecord {
    int index;
    String second;
    String third;
    String sixth;
    String seventh;
    String eighth;
}
