// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.number.block.api.service;

import java.util.List;

import sdk.info.core.model.number.SyncOptions;
import sdk.info.core.model.number.entity.NumberDetail;
import sdk.info.core.model.number.entity.NumberQuery;
import sdk.info.core.model.number.entity.NumberRecord;
import sdk.info.core.model.number.entity.NumberTag;
import sdk.info.core.model.number.entity.RecordInput;

/**
 * Looks up information about phone numbers and keeps it in a local cache.
 */
public interface NumberInfo {
    List<NumberDetail> queryDetailList(List<NumberQuery> queryList, long timestamp) throws Exception;

    void saveCache(List<NumberQuery> queryList, SyncOptions options, DownloadListener downloadListener) throws Exception;

    NumberDetail queryDetail(String number) throws Exception;

    NumberTag queryTagInfo(String tag) throws Exception;

    String getCachedValue(String key) throws Exception;

    void uploadRecords(List<RecordInput> recordInputs, UploadListener listener) throws Exception;

    NumberRecord queryCategory(String number) throws Exception;
}
