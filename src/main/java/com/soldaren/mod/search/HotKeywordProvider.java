/*
 * Exposes a HotKeywordRepository as a module. init creates the repository and starts its
 * background load. Each getter forwards to the repository only once it reports loaded, and returns
 * null before that. init must run before any other method, since the repository field stays null
 * until then.
 */
package com.soldaren.mod.search;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public class HotKeywordProvider implements HotKeywordSource {
    private HotKeywordRepository repository;

    @Override
    public ArrayList<HotKeywordData> getTopKeywords() {
        if (repository.isLoaded()) {
            return repository.getTopKeywords();
        }

        return null;
    }

    @Override
    @Nullable
    public HotKeywordRepository.HotKeywordBundle getBundle() {
        if (repository.isLoaded()) {
            return repository.getBundle();
        }

        return null;
    }

    @Override
    public ArrayList<HotKeywordData> getKeywords() {
        if (repository.isLoaded()) {
            return repository.getKeywords();
        }

        return null;
    }

    @Override
    public void init() {
        repository = new HotKeywordRepository();
        repository.start();
    }

    @Override
    public boolean isLoaded() {
        return repository.isLoaded();
    }

    @Override
    public void release() {

    }
}
