// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

import java.util.ArrayList;

/**
 * Everything known about a number: the number, its items, attribution, shop card and category record.
 */
public class NumberDetail {
    public final String number;
    public final ArrayList<NumberItem> items;
    public final PhoneAttr phoneAttr;
    public final ShopShowInfo shopShow;
    public final NumberRecord record;

    public NumberDetail(String number, ArrayList<NumberItem> items, PhoneAttr phoneAttr, ShopShowInfo shopShow, NumberRecord record) {
        this.number = number;
        this.items = items;
        this.phoneAttr = phoneAttr;
        this.shopShow = shopShow;
        this.record = record;
    }
}
