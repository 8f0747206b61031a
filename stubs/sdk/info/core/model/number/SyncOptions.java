// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number;

/**
 * Options of a cache sync, as the value the service takes.
 */
public class SyncOptions {
    private final int value;

    public SyncOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
