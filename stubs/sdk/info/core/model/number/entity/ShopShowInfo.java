// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * A shop's show card for a number.
 */
public class ShopShowInfo {
    public final String first;
    public final String second;
    public final String third;

    public ShopShowInfo(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
