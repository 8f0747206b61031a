package alnezo;

import java.util.ArrayList;

/**
 * A number's detail as NumberCacheClient holds it: the number, its items, attribution, shop card
 * and category record.
 */
class NumberDetailData {
    String first;
    ArrayList<NumberItemData> items;
    PhoneAttrData phoneAttr;
    ShopShowData shopShow;
    NumberRecordData record;
}
