/*
 * Shows the user's chosen categories and the remaining suggested ones in a sliding drawer, where
 * they can be opened, added, removed and reordered. On creation it reads the current selection
 * from the launching intent, builds a working copy of the cached selected list and hands it to the
 * adapter. It wires drag, edit and click callbacks between the adapter, an ItemTouchHelper and the
 * drawer. Sliding the drawer out ends the activity, and finish() writes the reordered list back
 * only when it differs from the cache. It then returns the chosen item and a change flag to the
 * caller.
 */
package com.soldaren.ui.home.expand;

import android.animation.TypeEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.TopListData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.SlideDrawerLayout;

import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Hosts the drawer and the grid. Its own swipe-back is turned off in onCreate, so closing the
 * screen goes through the drawer.
 */
public class CategoryExpandActivity extends SwipeBackActivity {
    /**
     * Intent extra holding the Parcelable TopListData that start() passes in and onCreate reads
     * back.
     */
    private static final String EXTRA_CURRENT_TOP_DATA_KEY = "com.soldaren.ringtone.EXTRA_CURRENT_TOP_DATA";
    /**
     * Result extra with the item picked last, or the launch value if nothing was tapped.
     */
    public static final String RESULT_DATA_SELECT_TOPDATA = "result_data_select_topdata";
    /**
     * Result extra carrying the boolean from hasChanged().
     */
    public static final String RESULT_DATA_SELECT_CHANGE = "result_data_select_change";

    private SlideDrawerLayout drawerLayout;
    private CoordinatorLayout expandLayout;
    private CategoryExpandAdapter categoryAdapter;

    /**
     * Starts as the launch value and is replaced when a selected item is tapped outside edit mode.
     */
    private TopListData currentTopData;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Blends each ARGB channel on its own, truncating toward zero. For example, fraction 0.5 from
     * alpha 0x80 to 0x00 gives (int)(128 + 0.5 * -128) = 64.
     */
    private TypeEvaluator<Integer> colorEvaluator = (fraction, startValue, endValue) -> {
        int startInt = startValue;
        float startA = Color.alpha(startInt);
        float startR = Color.red(startInt);
        float startG = Color.green(startInt);
        float startB = Color.blue(startInt);

        int endInt = endValue;
        float endA = Color.alpha(endInt);
        float endR = Color.red(endInt);
        float endG = Color.green(endInt);
        float endB = Color.blue(endInt);

        // Each channel is computed as a float and cast back, so values always stay between the two
        // endpoints.
        int a = (int) (startA + fraction * (endA - startA));
        int r = (int) (startR + fraction * (endR - startR));
        int g = (int) (startG + fraction * (endG - startG));
        int b = (int) (startB + fraction * (endB - startB));

        return Color.argb(a, r, g, b);
    };

    /**
     * Drives drag reordering of the selected rows only, with swiping disabled.
     */
    private ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Undoes the 1.2 scale set in onSelectedChanged once the drag is released.
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only selected, non-fixed rows return drag flags in all four directions, since rows
            // wrap across the four-column grid.
            if (categoryAdapter.canDrag(viewHolder)) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                return 0;
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Both ends must be draggable, so a row cannot be dropped onto a title, a fixed row or
            // an unselected row.
            if (categoryAdapter.canDrag(source) && categoryAdapter.canDrag(target)) {
                int sourceIndex = source.getAdapterPosition();
                int targetIndex = target.getAdapterPosition();
                // Adapter positions are offset by one for the top title, so position p maps to
                // list index p - 1. Moving from position 2 to 4 swaps indices 1↔2 and then 2↔3,
                // carrying the element forward one step at a time.
                if (sourceIndex < targetIndex) {
                    for (int i = sourceIndex - 1; i < targetIndex - 1; i++) {
                        Collections.swap(categoryAdapter.getSelectedList(), i, i + 1);
                    }
                } else {
                    for (int i = sourceIndex - 1; i > targetIndex - 1; i--) {
                        Collections.swap(categoryAdapter.getSelectedList(), i, i - 1);
                    }
                }
                // The list is already reordered at this point, so this only tells the grid to
                // animate the move.
                categoryAdapter.notifyItemMoved(sourceIndex, targetIndex);
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Enlarges the row being dragged so it stands out from the grid.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setScaleX(1.2f);
                viewHolder.itemView.setScaleY(1.2f);
            }
        }
    };

    /**
     * Working copy of the selected categories, shared with the adapter by reference. It is edited
     * in place and written back in finish().
     */
    private List<TopListData> topDataList = new ArrayList<>();

    /**
     * Compares the working list with the cached one by size and then position by position, so a
     * pure reorder counts as a change. The type and name checks are made only when the cached
     * value is non-null.
     */
    private boolean hasChanged() {
        ArrayList<TopListData> oldList = ModuleManager.getTopListManager().getCachedTopList();
        if (oldList.size() != topDataList.size()) {
            return true;
        } else {
            for (int i = 0; i < topDataList.size(); i++) {
                if (oldList.get(i).id != topDataList.get(i).id ||
                        (oldList.get(i).type != null && !oldList.get(i).type.equals(topDataList.get(i).type)) ||
                        (oldList.get(i).name != null && !oldList.get(i).name.equals(topDataList.get(i).name))) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setupAdapter() {
        ArrayList<TopListData> oldList = ModuleManager.getTopListManager().getCachedTopList();
        ArrayList<TopListData> unSelectList = ModuleManager.getTopListManager().getTopList();
        // Suggested categories exclude anything already selected.
        unSelectList = removeDuplicates(oldList, unSelectList);
        // Copies the cached list so edits never touch the cache until finish() decides to save
        // them.
        topDataList.addAll(oldList);

        // The adapter keeps references to both lists, so moves it makes are seen here and in
        // finish().
        categoryAdapter = new CategoryExpandAdapter(this, topDataList, unSelectList, currentTopData);

        // While editing, drawer sliding is turned off so dragging rows cannot also drag the
        // drawer.
        categoryAdapter.setEditListener(editing -> {
            updateSlideEnabled(editing);
        });
        categoryAdapter.setClickListener(topListData -> {
            onTopDataSelected(topListData);
        });
        categoryAdapter.setDragListener(holder -> {
            startDrag(holder);
        });
    }

    private void updateSlideEnabled(boolean editing) {
        drawerLayout.setSlideEnable(!editing);
    }

    /**
     * Selecting a category also closes the drawer. The choice reaches the caller through finish().
     */
    private void onTopDataSelected(TopListData data) {
        currentTopData = data;
        drawerLayout.close();
    }

    private void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    private void updateBackgroundAlpha(float fraction) {
        // Fades the backdrop from half-opaque black to transparent as the slide fraction goes from
        // 0 to 1.
        int bkgColor = colorEvaluator.evaluate(fraction, 0x80000000, 0x00000000);
        expandLayout.setBackgroundColor(bkgColor);
    }

    private void onCloseClicked(View view) {
        drawerLayout.close();
    }

    /**
     * 判断list2中的对象是否在list1中，如果在，则删除，保留不在list1中的对象。
     */
    private ArrayList<TopListData> removeDuplicates(ArrayList<TopListData> list1, ArrayList<TopListData> list2) {
        // Works on a copy, so list2 is left unchanged. A null list2 yields an empty list.
        ArrayList<TopListData> result = new ArrayList<>();

        if (list2 != null) {
            result.addAll(list2);

            Iterator<TopListData> iterator = result.iterator();
            while (iterator.hasNext()) {
                TopListData data = iterator.next();
                for (TopListData topData : list1) {
                    // An entry is dropped when it matches a selected one by id and non-null equal
                    // type, or by non-null equal name alone.
                    if (topData.id == data.id && topData.type != null && topData.type.equals(data.type)) {
                        iterator.remove();
                        break;
                    } else if (topData.name != null && topData.name.equals(data.name)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Must run after initView(), which assigns drawerLayout.
     */
    private void setupListeners() {
        drawerLayout.setSlideOutListener(new SlideDrawerLayout.SlideOutListener() {
            @Override
            public void onSlideOut() {
                // Reaching the fully slid-out state is what ends the activity. Close and back
                // requests only ask the drawer to close.
                finish();
            }

            @Override
            public void onSlideCancel() {
            }
        });

        drawerLayout.setSlideFractionListener(fraction -> {
            updateBackgroundAlpha(fraction);
        });

        // The close button behaves like back: it closes the drawer rather than finishing at once.
        findViewById(R.id.closeButton).setOnClickListener(view -> onCloseClicked(view));
    }

    /**
     * Launches for a result, so the fragment receives RESULT_OK with the two result extras.
     */
    public static void start(@NonNull Fragment fragment, TopListData currentTopData, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CategoryExpandActivity.class);
        intent.putExtra(EXTRA_CURRENT_TOP_DATA_KEY, currentTopData);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void initView() {
        drawerLayout = findViewById(R.id.drawerLayout);

        expandLayout = findViewById(R.id.expandLayout);

        // 默认不显示 divider
        final View divider = findViewById(R.id.divider);
        divider.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final GridLayoutManager layoutManager;

        // After any item animation ends, the row's rotation is reset. It shakes again if it is
        // still draggable, so moved or rebound rows resume the edit-mode wobble.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {
                super.endAnimation(item);
                categoryAdapter.resetDragging(item);
                if (categoryAdapter.canDrag(item)) {
                    categoryAdapter.startShake(item);
                }
            }
        });

        // Must come before the span lookup and setAdapter, which both use categoryAdapter.
        setupAdapter();

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Titles span all four columns and categories take one cell, so each title starts
                // its own row.
                return categoryAdapter.getItemViewType(position) == CategoryExpandAdapter.TYPE_TITLE
                        ? 4 : 1;
            }
        };

        layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);

        // Tracks how far the list has scrolled so the drawer is told whether the content is at its
        // top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrolledOffset;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Accumulated dy can drift, so it is reset to zero when scrolling stops with the
                // first row fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    scrolledOffset = 0;
                    divider.setVisibility(View.GONE);
                    drawerLayout.setContentAtTop(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sums signed vertical deltas, so scrolling down and back up returns to zero.
                scrolledOffset += dy;
                boolean handleDrag = scrolledOffset == 0;

                // 拖拽关闭 Activity 时需要判断 RecyclerView 滚动偏移量
                divider.setVisibility(handleDrag ? View.GONE : View.VISIBLE);
                drawerLayout.setContentAtTop(handleDrag);
            }
        });

        // Created last, but only used later through startDrag().
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA_SELECT_TOPDATA, currentTopData);

        // Computed before super.finish() so the list is saved and the flag set while the result is
        // still being built.
        boolean changed = hasChanged();
        if (changed) {
            ModuleManager.getTopListManager().setTopList(topDataList);
        }
        intent.putExtra(RESULT_DATA_SELECT_CHANGE, changed);
        setResult(RESULT_OK, intent);

        super.finish();
        // 覆盖掉 Activity 退出的动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // drawerLayout may be null if back arrives before initView() has run. In that case the
        // default back handling is used.
        if (drawerLayout != null) {
            drawerLayout.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer supplies the slide-to-close gesture, so the inherited swipe-back is turned
        // off.
        setSwipeBackEnable(false);
        // 覆盖掉 Activity 出现的动画
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_category_expand);

        // May be null if the caller passed no item. The adapter then highlights nothing.
        currentTopData = getIntent().getParcelableExtra(EXTRA_CURRENT_TOP_DATA_KEY);
        initView();
        setupListeners();
        // Opens the drawer only after the views and listeners are ready.
        drawerLayout.open();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops any running shake animations held by the adapter before the views go away.
     */
    @Override
    protected void onDestroy() {
        if (categoryAdapter != null) {
            categoryAdapter.clearAnimations();
        }
        super.onDestroy();
    }
}
