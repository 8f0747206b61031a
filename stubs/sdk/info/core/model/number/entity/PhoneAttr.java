// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * Where a number belongs (attribution).
 */
public class PhoneAttr {
    public final String first;
    public final String second;

    public PhoneAttr(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
