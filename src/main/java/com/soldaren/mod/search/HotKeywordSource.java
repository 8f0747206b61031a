/*
 * Module contract for hot keyword access. The getters may return null until isLoaded reports true.
 */
package com.soldaren.mod.search;

import app.module.Module;

import java.util.ArrayList;

public interface HotKeywordSource extends Module {

    /**
     * 返回热点词汇，如果暂时没准备好，返回null
     */
    ArrayList<HotKeywordData> getKeywords();

    HotKeywordRepository.HotKeywordBundle getBundle();

    ArrayList<HotKeywordData> getTopKeywords();

    boolean isLoaded();
}
