// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * A number's category record.
 */
public class NumberRecord {
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public NumberRecord(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
