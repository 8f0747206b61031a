// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * One item of a number's detail.
 */
public class NumberItem {
    public final String first;
    public final String second;
    public final String third;

    public NumberItem(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
