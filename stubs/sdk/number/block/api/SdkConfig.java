// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.number.block.api;

/**
 * Settings of the number SDK.
 */
public class SdkConfig {
    private static String numberInfoCachePath;

    /**
     * The folder where downloaded number information is cached; saving the cache needs it set.
     */
    public static void setNumberInfoCachePath(String path) {
        numberInfoCachePath = path;
    }

    public static String getNumberInfoCachePath() {
        return numberInfoCachePath;
    }
}
