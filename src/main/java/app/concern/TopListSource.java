/*
 * Contract for a module that holds top-list data, reports whether it is loaded, exposes live and
 * cached lists, and can clear or set the list.
 */
package app.concern;

import com.soldaren.base.bean.TopListData;

import app.module.Module;

import java.util.ArrayList;
import java.util.List;

public interface TopListSource extends Module{

    boolean isLoaded();

    ArrayList<TopListData> getTopList();

    void clearTopList();

    void setTopList(List<TopListData> cachedTopList);

    ArrayList<TopListData> getCachedTopList();
}
