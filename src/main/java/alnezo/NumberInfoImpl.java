/*
 * Implements the SDK's NumberInfo service on top of the NumberCacheClient singleton. Each call
 * converts its inputs into the client's types (queries into CacheEntry lists, record inputs into
 * DownloadRecord lists), calls the client, and turns the returned data objects into SDK entities
 * through the convert helpers. No state is kept besides the lazily created instance. Every
 * try/catch rethrows the same exception, so callers see the client's failures unchanged.
 */
package alnezo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.number.block.api.SdkConfig;
import sdk.number.block.api.service.DownloadListener;
import sdk.number.block.api.service.NumberInfo;
import sdk.number.block.api.service.UploadListener;
import sdk.info.core.model.number.SyncOptions;
import sdk.info.core.model.number.entity.NumberDetail;
import sdk.info.core.model.number.entity.NumberItem;
import sdk.info.core.model.number.entity.NumberQuery;
import sdk.info.core.model.number.entity.NumberRecord;
import sdk.info.core.model.number.entity.NumberTag;
import sdk.info.core.model.number.entity.PhoneAttr;
import sdk.info.core.model.number.entity.RecordInput;
import sdk.info.core.model.number.entity.ShopShowInfo;
import sdk.info.core.model.number.entity.SimType;

public class NumberInfoImpl implements NumberInfo {

    private static final Boolean DEBUG = false;

    private static final String TAG = DEBUG ? "INumberAppImpl" : NumberInfoImpl.class.getSimpleName();
    private static volatile NumberInfoImpl instance = null;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance is set,
     * the locked re-check stops two racing threads from each creating one, and volatile makes the
     * finished object visible to other threads.
     */
    public static NumberInfoImpl getInstance(){
        if(instance == null){
            synchronized (NumberInfoImpl.class){
                if(instance == null){
                    instance = new NumberInfoImpl();
                }
            }
        }
        return instance;
    }

    private NumberItem convertItem(NumberItemData data){
        return data == null ? null : new NumberItem(data.first, data.second, data.fourth);
    }

    private NumberTag convertTag(NumberTagData data){
        return data == null ? null : new NumberTag(data.first, data.second);
    }

    private NumberRecord convertRecord(NumberRecordData data) {
        return data == null ? null : new NumberRecord(data.first, data.second, data.third, data.fourth);
    }

    /**
     * Nested parts are converted separately, so a null items list, attribute, shop or record stays
     * null inside an otherwise built NumberDetail.
     */
    private NumberDetail convertDetail(NumberDetailData data){
        return data == null ? null : new NumberDetail(data.first, convertItems(data.items), convertAttr(data.phoneAttr), convertShop(data.shopShow), convertRecord(data.record));
    }

    private PhoneAttr convertAttr(PhoneAttrData data){
        // A data object flagged empty is treated like a missing one and yields null.
        return data == null || data.empty  ? null : new PhoneAttr(data.first, data.second);
    }

    private ShopShowInfo convertShop(ShopShowData data){
        return data == null || data.empty ? null : new ShopShowInfo(data.first, data.second, data.third);
    }

    /**
     * Keeps size and order; a null element becomes a null item, while a null list returns null
     * rather than an empty list.
     */
    private ArrayList<NumberItem> convertItems(ArrayList<NumberItemData> dataList){

        if(dataList!=null){

            ArrayList<NumberItem> list = new ArrayList<>();

            for(NumberItemData d : dataList){
                list.add(convertItem(d));
            }
            return list;
        }
        return null;
    }

    private List<NumberDetail> convertDetails(List<NumberDetailData> dataList){

        if(dataList!=null){

            ArrayList<NumberDetail> list = new ArrayList<>();

            for(NumberDetailData d : dataList){
                list.add(convertDetail(d));
            }
            return list;
        }
        return null;
    }

    /**
     * Produces one entry per query in the same order; a null list throws NullPointerException from
     * the loop.
     */
    private List<CacheEntry> toCacheEntries(List<NumberQuery> inputList){

        List<CacheEntry> list = new ArrayList<>();
        CacheEntry entry;
        for(NumberQuery query : inputList){
            // A fresh entry per query; a simType other than null, SIMID1 or SIMID2 leaves simIndex
            // at CacheEntry's initial value.
            entry = new CacheEntry();
            entry.second = query.first;
            // SIM slot: -1 unknown, 0 first SIM, 1 second SIM
            if(query.simType == null)
                entry.simIndex = -1;
            else if(query.simType == SimType.SIMID1)
                entry.simIndex = 0;
            else if(query.simType == SimType.SIMID2)
                entry.simIndex = 1;
            entry.seventh = query.third;
            entry.eighth = query.fourth;
            entry.ninth = query.fifth;
            entry.tenth = query.sixth;
            // The field mapping is not positional: query.seventh goes to entry.fifth, so keep the
            // pairs exactly as written.
            entry.fifth = query.seventh;
            list.add(entry);
        }
        return list;
    }

    @Override
    public List<NumberDetail> queryDetailList(List<NumberQuery> queryList, long timestamp) throws Exception {
        try {
            // The chain runs queries to cache entries, then a client lookup with the timestamp,
            // then each result to a NumberDetail.
            return convertDetails(NumberCacheClient.getInstance().queryDetails(toCacheEntries(queryList), timestamp));
        }
        catch (Exception e){
            throw e;
        }
    }

    @Override
    public void saveCache(List<NumberQuery> queryList, SyncOptions options, DownloadListener downloadListener) throws Exception {

        // TextUtils.isEmpty is true for both null and an empty path, so either one fails here
        // before any download starts.
        if(TextUtils.isEmpty(SdkConfig.getNumberInfoCachePath()))
            throw new IllegalArgumentException("download need setNumberInfoCachePath");
        try {
            // A null options passes false and the value 0; otherwise it passes true and
            // options.getValue().
            NumberCacheClient.getInstance().download(toCacheEntries(queryList), options != null, options != null ? options.getValue() : 0, downloadListener);
        }
        catch (Exception e){
            throw e;
        }
    }

    @Override
    public NumberDetail queryDetail(String number) throws Exception {

        try {
            // A null result from the client converts to null.
            NumberDetailData data = NumberCacheClient.getInstance().queryDetail(number);
            return convertDetail(data);
        }
        catch (Exception e){
            throw e;
        }
    }


    @Override
    public NumberTag queryTagInfo(String tag) throws Exception {
        try {
            NumberTagData tagData = NumberCacheClient.getInstance().queryTag(tag);
            return convertTag(tagData);
        } catch (Exception e){
            throw e;
        }
    }

    @Override
    public String getCachedValue(String key) throws Exception {
        try{
            return NumberCacheClient.getInstance().queryValue(key);
        } catch (Exception e){
            throw e;
        }
    }

    @Override
    public void uploadRecords(List<RecordInput> recordInputs, UploadListener listener) throws Exception {
        try {
            List<DownloadRecord> uploadRecords = new ArrayList<>();
            int index = 0;
            // Null inputs and those with an empty first field are skipped, and index counts only
            // kept records: inputs A, null, B give A index 0 and B index 1.
            for (RecordInput recordInput : recordInputs) {
                if (recordInput == null || TextUtils.isEmpty(recordInput.first))
                    continue;
                DownloadRecord uploadRecord = new DownloadRecord();
                uploadRecord.index = index;
                uploadRecord.second = recordInput.first;
                uploadRecord.third = recordInput.second;
                // Fields cross over here: third goes to seventh and fourth to sixth, so keep the
                // pairs as written.
                uploadRecord.seventh = recordInput.third;
                uploadRecord.sixth = recordInput.fourth;
                uploadRecord.eighth = recordInput.fifth;

                uploadRecords.add(uploadRecord);
                index++;
            }
            // All records go in one upload call, with null as its first argument and the listener
            // passed through.
            NumberCacheClient.getInstance().upload(null, uploadRecords, listener);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public NumberRecord queryCategory(String number) throws Exception {
        try {
            NumberRecordData nr = NumberCacheClient.getInstance().queryRecord(number);
            return convertRecord(nr);
        } catch (Exception e) {
            throw e;
        }
    }

}
