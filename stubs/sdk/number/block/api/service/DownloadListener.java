// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.number.block.api.service;

/**
 * Told when saving number information into the cache failed.
 */
public interface DownloadListener {
    void onFailed(String reason);
}
