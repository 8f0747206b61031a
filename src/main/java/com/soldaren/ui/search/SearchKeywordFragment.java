/*
 * Shows search suggestions in one four-span grid: an optional row of up to three top keys taken
 * from the arguments, a titled block of sheet tags, and a titled ranked list of hot keywords.
 * newInstance stores the source and top-key text in the arguments. loadData shows the progress
 * bar, pushes the top keys into the adapter and asks the model for hot keywords for that source.
 * The model's callback, registered in initViews and cleared in onDestroyView, hands a bundle to
 * showHotKeywords, which copies it into the adapter. loadData depends on the adapter and loading
 * view that initViews creates. The adapter works out every row's type and data index from the
 * sizes of its three lists.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.HotKeywordRepository;
import com.soldaren.ringdyd.R;
import com.soldaren.util.StringUtils;
import com.soldaren.util.TagRingLauncher;

import common.core.base.adapter.BaseViewHolder;
import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeywordFragment extends BaseFragment {
    /**
     * Values a caller may pass as from to newInstance; loadData forwards the from value unchanged
     * to loadHotKeywords.
     */
    public static final String VIDEO_FROM = "video";
    public static final String SHEET_SQUARE_FROM = "sheet_square";
    public static final String SEARCH_FROM_KEY = "argument_search_from";
    public static final String TOP_KEYS_KEY = "argument_top_keys";

    /**
     * Created in the constructor, so it exists before any view; its callback is only set between
     * initViews and onDestroyView.
     */
    private SearchKeywordModel presenter;
    private ProgressBar loadingView;
    private GridLayoutManager layoutManager;
    private KeywordAdapter adapter;
    /**
     * Kept here because it may be set before initViews has created the adapter; initViews hands it
     * over once the adapter exists.
     */
    private OnKeywordClickListener listener;

    public interface OnKeywordClickListener {
        void onKeywordClick(String text, boolean isHotKeyword);
    }

    public SearchKeywordFragment() {
        presenter = new SearchKeywordModel();
    }

    /**
     * Hides the progress bar even when the bundle is null; a null bundle leaves the previous rows
     * in place. Neither list setter notifies, so the single notifyDataSetChanged here refreshes
     * tags and keywords together.
     */
    private void showHotKeywords(HotKeywordRepository.HotKeywordBundle hotKeys) {
        loadingView.setVisibility(View.GONE);
        if (hotKeys != null) {
            adapter.setSheetTags(hotKeys.getTags());
            adapter.setHotKeywords(hotKeys.getKeywords());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null or empty values are not stored, so later getString calls return null for them.
     */
    public static SearchKeywordFragment newInstance(String from, String text) {
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(from)) {
            args.putString(SEARCH_FROM_KEY, from);
        }
        if(!TextUtils.isEmpty(text)) {
            args.putString(TOP_KEYS_KEY, text);
        }
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setTopKeys() {
        Bundle args = getArguments();
        if (args != null) {
            String searchKeys = args.getString(TOP_KEYS_KEY);
            // The key text is split on space-pipe-space, with the pipe escaped for the regex: "a |
            // b | c" gives three keys, while "a|b" stays one key.
            if (!StringUtils.isEmpty(searchKeys) && !searchKeys.equals("搜索铃声、用户、视频、铃单")) { // 忽略掉默认描述
                List<String> topKeys = Arrays.asList(searchKeys.split(" \\| "));
                adapter.setTopKeys(topKeys);
            }
        }
    }

    @Override
    protected void loadData() {
        // Stays visible until the model's callback reaches showHotKeywords.
        loadingView.setVisibility(View.VISIBLE);

        setTopKeys();

        String from = null;
        Bundle args = getArguments();
        if (args != null) {
            from = args.getString(SEARCH_FROM_KEY);
        }
        Logger.log(TAG, "getData: " + from);
        // The result comes back through the callback registered in initViews, not as a return
        // value.
        presenter.loadHotKeywords(from);
    }

    /**
     * Safe to call before or after initViews: the adapter gets the listener now if it exists,
     * otherwise when initViews creates it.
     */
    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        loadingView = (ProgressBar) findView(R.id.loadingView);

        adapter = new KeywordAdapter(getContext());
        if (listener != null) {
            adapter.setListener(listener);
        }
        layoutManager = new GridLayoutManager(getContext(), 4);
        // With four spans, the top-key row and both titles fill a whole row, hot keywords take
        // half a row (spanCount/2 = 2, so two per row), and tags take one span (four per row).
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                int spanCount = layoutManager.getSpanCount();
                if (type == 2 || type == 3 || type == 1) {
                    return spanCount;
                } else if (type == 5){
                    return spanCount/2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Cleared in onDestroyView so that a late result does not touch views that no longer
        // exist.
        presenter.setCallback(bundle -> showHotKeywords(bundle));
    }

    @Override
    public void onDestroyView() {
        presenter.setCallback(null);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_keyword;
    }

    /**
     * Rows appear in this order, each block only if its list is non-empty: one top-key row, then a
     * tag title followed by the tags, then a hot title followed by the hot keywords.
     */
    private static class KeywordAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private static final int TYPE_TOP_KEY = 1;
        private static final int TYPE_HOT_TITLE = 2;
        private static final int TYPE_TAG_TITLE = 3;
        private static final int TYPE_TAG = 4;
        private static final int TYPE_HOT_KEYWORD = 5;

        /**
         * Final lists whose contents the setters replace in place, so the adapter always reads the
         * same list objects.
         */
        private final List<HotKeywordData> hotKeywords;
        private final List<SheetTag> sheetTags;
        private final List<String> topKeys;

        private Context context;
        private OnKeywordClickListener listener;

        private KeywordAdapter(Context context) {
            this.context = context;

            sheetTags = new ArrayList<>();
            hotKeywords = new ArrayList<>();
            topKeys = new ArrayList<>();
        }

        private void setListener(OnKeywordClickListener listener) {
            this.listener = listener;
        }

        private void setSheetTags(List<SheetTag> tags) {
            if (tags != null) {
                this.sheetTags.clear();
                this.sheetTags.addAll(tags);
            }
        }

        private void setHotKeywords(List<HotKeywordData> hotKeywords) {
            if (hotKeywords != null) {
                this.hotKeywords.clear();
                this.hotKeywords.addAll(hotKeywords);
            }
        }

        /**
         * Unlike the other two setters, this one notifies by itself, because setTopKeys in the
         * fragment calls it outside showHotKeywords.
         */
        private void setTopKeys(List<String> keys) {
            if (keys != null) {
                topKeys.clear();
                topKeys.addAll(keys);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // Each non-empty block adds its title row plus one row per item. For example, 2 top
            // keys, 3 tags and 5 keywords give 1 + (1+3) + (1+5) = 11 rows.
            int count = 0;
            if (!topKeys.isEmpty()) {
                ++count;
            }
            if (!sheetTags.isEmpty()){
                count += 1 + sheetTags.size();
            }
            if (!hotKeywords.isEmpty()) {
                count += 1 + hotKeywords.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // When there are top keys, position 0 is their row, and the rest are shifted down by
            // one before getItemType classifies them.
            if (topKeys.isEmpty()) {
                return getItemType(position);
            } else {
                if (position == 0) {
                    return TYPE_TOP_KEY;
                } else {
                    return getItemType(position - 1);
                }
            }
        }

        /**
         * Classifies a position counted after any top-key row. With 3 tags: 0 is the tag title, 1
         * to 3 are tags, 4 is the hot title and 5 onward are hot keywords. With no tags: 0 is the
         * hot title and the rest are hot keywords.
         */
        private int getItemType(int position) {
            if (position == 0) {
                if (sheetTags.isEmpty()) {
                    return TYPE_HOT_TITLE;
                } else {
                    return TYPE_TAG_TITLE;
                }
            } else {
                if (sheetTags.isEmpty()) {
                    return TYPE_HOT_KEYWORD;
                } else {
                    if (position <= sheetTags.size()) {
                        return TYPE_TAG;
                    } else if (position == sheetTags.size()+1) {
                        return TYPE_HOT_TITLE;
                    } else {
                        return TYPE_HOT_KEYWORD;
                    }
                }
            }
        }

        /**
         * Subtracts the tag title and any top-key row. For example, with top keys present,
         * position 2 is tag index 0.
         */
        private int getTagIndex(int position) {
            if (topKeys.isEmpty()) {
                return position - 1;
            } else {
                return position - 2;
            }
        }
        /**
         * Subtracts every row before the first hot keyword. For example, with top keys and 3 tags,
         * the hot title sits at 5, so position 6 gives 6 - 3 - 3 = 0.
         */
        private int getHotKeywordIndex(int position) {
            if (topKeys.isEmpty()) {
                if (sheetTags.isEmpty()) {
                    return position - 1;
                } else {
                    return position - 2 - sheetTags.size();
                }
            } else {
                if (sheetTags.isEmpty()) {
                    return position - 2;
                } else {
                    return position - 3 - sheetTags.size();
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_TAG_TITLE) {
                holder.setText(R.id.titleText, "热搜标签");
            } else if (holder.getItemViewType() == TYPE_HOT_TITLE) {
                holder.setText(R.id.titleText, "今日热搜");
            } else if (holder.getItemViewType() == TYPE_TOP_KEY) {
                // Shows at most three keys; any further keys are ignored. The second and third
                // keys also show the divider before them.
                if (topKeys.size() > 0) {
                    holder.setVisibility(R.id.keyText1, View.VISIBLE).setText(R.id.keyText1, topKeys.get(0))
                            .setOnClickListener(R.id.keyText1, v -> onTopKey1Click(v));
                }
                if (topKeys.size() > 1) {
                    holder.setVisibility(R.id.keyText2, View.VISIBLE).setVisibility(R.id.devider1, View.VISIBLE).setText(R.id.keyText2, topKeys.get(1))
                            .setOnClickListener(R.id.keyText2, v -> onTopKey2Click(v));
                }
                if (topKeys.size() > 2) {
                    holder.setVisibility(R.id.keyText3, View.VISIBLE).setVisibility(R.id.devider2, View.VISIBLE).setText(R.id.keyText3, topKeys.get(2))
                            .setOnClickListener(R.id.keyText3, v -> onTopKey3Click(v));
                }
            } else if (holder.getItemViewType() == TYPE_TAG) {
                int index = getTagIndex(position);
                // The range check skips binding when the position does not map into the current
                // list.
                if (index >= 0 && index < sheetTags.size()) {
                    SheetTag tag = sheetTags.get(index);
                    holder.setText(R.id.titleText, tag.getName())
                            .setOnItemClickListener(v -> onTagClick(tag, v));
                }
            } else {
                int index = getHotKeywordIndex(position);
                if (index >= 0 && index < hotKeywords.size()) {
                    HotKeywordData keyword = hotKeywords.get(index);
                    // The serial number is 1-based. A trend of 0 hides the icon and number.
                    // Otherwise the absolute value is shown, with the up icon and first colour for
                    // positive values and the down icon for negative ones; for example, -3 shows
                    // "3" with the down icon. The new icon shows only when mNew is above 0.
                    holder.setText(R.id.serNum, String.valueOf(index+1))
                            .setText(R.id.titleText, keyword.mKeyword)
                            .setVisibility(R.id.trendIcon, keyword.mTrend == 0 ? View.GONE : View.VISIBLE)
                            .setVisibility(R.id.trendNum, keyword.mTrend == 0 ? View.GONE : View.VISIBLE)
                            .setText(R.id.trendNum, String.valueOf(keyword.mTrend < 0 ? -keyword.mTrend : keyword.mTrend))
                            .setTextColor(R.id.trendNum, Color.parseColor(keyword.mTrend > 0 ? "#F86C54" : "#48ACE4"))
                            .setImageResource(R.id.trendIcon, keyword.mTrend > 0 ? R.drawable.search_up : R.drawable.search_down)
                            .setVisibility(R.id.newIcon, keyword.mNew <= 0 ? View.GONE : View.VISIBLE)
                            .setOnItemClickListener(v -> onHotKeywordClick(keyword, v));
                }
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout;
            // Both title types share one layout, and every type not matched here, including hot
            // keywords, uses the keyword row layout.
            if (viewType == TYPE_HOT_TITLE || viewType == TYPE_TAG_TITLE) {
                layout = R.layout.item_search_keyword_title;
            } else if (viewType == TYPE_TOP_KEY) {
                layout = R.layout.item_search_keyword_topkey;
            } else if (viewType == TYPE_TAG){
                layout = R.layout.item_search_keyword_tag;
            } else {
                layout = R.layout.item_search_keyword;
            }
            return new BaseViewHolder(context, layout, parent);
        }

        /**
         * Reports hot keywords with isHotKeyword true; the top-key handlers report false.
         */
        private void onHotKeywordClick(HotKeywordData keywordData, View v) {
            if (listener != null) {
                listener.onKeywordClick(keywordData.mKeyword, true);
            }
        }

        private void onTagClick(SheetTag tag, View v) {
            // Tag clicks do not go through the listener; they open the tag's ring list directly,
            // passing the tag id and the "search" source.
            TagRingLauncher.openTagRingListWithTitle(context, tag.getId(), null, "search");
        }

        /**
         * Sends the text shown in the clicked view, which onBindViewHolder set to the third top
         * key.
         */
        private void onTopKey3Click(View v) {
            if (listener != null) {
                listener.onKeywordClick(((TextView)v).getText().toString(), false);
            }
        }

        private void onTopKey2Click(View v) {
            if (listener != null) {
                listener.onKeywordClick(((TextView)v).getText().toString(), false);
            }
        }

        private void onTopKey1Click(View v) {
            if (listener != null) {
                listener.onKeywordClick(((TextView)v).getText().toString(), false);
            }
        }
    }
}
