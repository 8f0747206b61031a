/*
 * Stores one feed's message list in a file under BaseCache.cacheDir and reads it back. saveData
 * writes the items as JSON wrapped with a hasmore flag, and loadData hands the same file to
 * UserDataParser.parseListContent, so the two formats must stay in step.
 */
package app.concern;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MessageData;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.UserDataParser;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ConcernFeedCache extends BaseCache<ListContent<MessageData>> {
    public ConcernFeedCache(String fileName) {
        super(fileName);
    }

    @Override
    public ListContent<MessageData> loadData() {
        try {
            // Returns null when the file is missing or when parsing throws
            // ArrayIndexOutOfBoundsException, so callers must check for null.
            return UserDataParser.parseListContent(
                    new FileInputStream(BaseCache.cacheDir + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveData(ListContent<MessageData> listContent) {
        // Only a non-empty list is written, so an empty list leaves any earlier file in place. The
        // output looks like {"hasmore":1,"list":[...]}, with 1 for hasMore true and 0 for false.
        ArrayList<MessageData> alldata = listContent.data;

        if (alldata != null && alldata.size() > 0) {
            Gson gson = new Gson();
            try {
                String listdata = gson.toJson(alldata);
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("{\"hasmore\":");
                if (listContent.hasMore) {
                    strBuilder.append("1");
                } else {
                    strBuilder.append("0");
                }
                strBuilder.append(",\"list\":").append(listdata).append("}");
                FileUtils2.writeFile(BaseCache.cacheDir + fileName, strBuilder.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
