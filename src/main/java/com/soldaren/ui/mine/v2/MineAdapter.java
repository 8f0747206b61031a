/*
 * Builds the scrolling list for the user's own page. At the top are a profile header and a
 * function area. Below them come the user's own sheets, an entry for the favorite rings and an
 * entry for creating a sheet. Two optional sections follow, each with a title row: recommended
 * "listen together" sheets, then favorited sheets. Every row type is found from its position using
 * only the sizes of the three lists. Those list references are kept, so any change to them must be
 * followed by a notify call before the next layout. Clicks on rows and title buttons go through
 * MineSheetListener; when no listener is set, they are ignored.
 */
package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.List;

class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. They only
     * need to differ from one another.
     */
    private final int TYPE_SHEET = 0;
    private final int TYPE_HEAD = 1;
    private final int TYPE_FUNCTION = 2;
    private final int TYPE_TITLE = 3;

    private static final String TAG = "MineAdapter";
    private Context context;
    private List<MideRexInfo> favoriteSheets;
    private List<MideRexInfo> mineSheets;
    private List<MideRexInfo> recommendSheets;
    private MineSheetListener listener;
    /**
     * The header and function views are each created once and then kept. onBindViewHolder
     * refreshes them through these fields, so these fields must be set before those holders are
     * bound.
     */
    private UserHeadView headView;
    private UserFunctionView functionView;

    /**
     * Stores the caller's lists themselves, so the caller can change them later. An empty list is
     * allowed and hides the recommend or favorite section.
     */
    MineAdapter(@NonNull Context context, @NonNull List<MideRexInfo> favoriteSheets, @NonNull List<MideRexInfo> mineSheets, @NonNull List<MideRexInfo> recommendSheets) {
        this.context = context;
        this.favoriteSheets = favoriteSheets;
        this.mineSheets = mineSheets;
        this.recommendSheets = recommendSheets;
    }

    /**
     * The five fixed rows are the header, the function area, the own-sheets title, the
     * favorite-rings entry and the create entry. Each section that is not empty adds its size plus
     * one title row. Example: with 2 own, 3 recommended and 1 favorite, the count is
     * 5+2+(3+1)+(1+1)=13.
     */
    @Override
    public int getItemCount() {
        // 头部、功能、自建标题、我收藏的铃声、创建铃单共5项
        return 5 + mineSheets.size() + (favoriteSheets.isEmpty() ? 0 : favoriteSheets.size() + 1) + (recommendSheets.isEmpty() ? 0 : recommendSheets.size() + 1 );
    }

    /**
     * Continuing the example, rows 7 and 11 are titles. Position 3, the own sheets at 4–5, the
     * create row at 6 and the section sheets all fall through to TYPE_SHEET.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // 头像信息
            return TYPE_HEAD;
        } else if (position == 1) { // 功能信息
            return TYPE_FUNCTION;
        } else if (position == 2 || (!favoriteSheets.isEmpty() && position == getFavoriteTitlePosition()) || ( !recommendSheets.isEmpty() && position == getRecommendTitlePosition())) { // 标题信息
            return TYPE_TITLE;
        } else {
            return TYPE_SHEET;
        }
    }

    /**
     * The recommend title sits right after the own sheets and the two fixed rows that follow them,
     * so it moves whenever mineSheets changes size.
     */
    private int getRecommendTitlePosition() {
        return 5 + mineSheets.size();
    }

    /**
     * The favorite title follows the recommend section, or takes the recommend title's place when
     * that section is empty. In the example, 5+2+4=11.
     */
    private int getFavoriteTitlePosition() {
        return 5 + mineSheets.size() + (recommendSheets.isEmpty() ? 0 : recommendSheets.size() + 1);
    }

    void setListener(MineSheetListener listener) {
        this.listener = listener;
    }

    /**
     * Every branch sets or clears its listeners and visibility, because recycled holders keep
     * whatever state an earlier row left in them.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            headView.refreshView();
        } else if (holder instanceof FunctionViewHolder) {
            functionView.refreshView();
        } else if (holder instanceof SheetTitleViewHolder) {
            SheetTitleViewHolder viewHolder = (SheetTitleViewHolder) holder;
            viewHolder.bindTitle(position);
            final boolean isMine = viewHolder.isMineTitle(position);
            final boolean isRecommend = viewHolder.isRecommendTitle(position);
            // Only the own-sheets title has a create action. Passing null for the other titles
            // removes a listener left over from a recycled own-sheets row.
            viewHolder.addButton.setOnClickListener(isMine ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCreateSheet();
                    }
                }
            } : null);
            // The type string passed here depends on the title: "mine" for own sheets, an empty
            // string for recommended sheets and "favorite" for favorited sheets.
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMine) {
                        if (listener != null) {
                            listener.onEditSheets("mine");
                        }
                    } else if (isRecommend) {
                        if (listener != null) {
                            listener.onEditSheets("");
                        }
                    } else {
                        if (listener != null) {
                            listener.onEditSheets("favorite");
                        }
                    }
                }
            });
        } else if (holder instanceof SheetViewHolder){
            MideRexInfo info = null;
            final boolean isRecommend;
            Logger.debug(TAG, "onBindViewHolder: position - " + position);
            String type = null;

            // Row 3 is always the fixed favorite-rings entry. It shows a count read from the user
            // list manager rather than from any of the three lists.
            if (position == 3) {
                SheetViewHolder viewHolder = (SheetViewHolder) holder;
                // The count and the private tag are reset here because a recycled holder might
                // have hidden them.
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText("我收藏的铃声");
                viewHolder.privateTagView.setVisibility(View.GONE);
                ImageLoader.loadResourceBlurred(context, R.drawable.ic_mine_fav_list_2, viewHolder.coverView, CommonUtils.dp2px(5.0F));
                viewHolder.countView.setText(ModuleManager.getUserListManager().getListById("favorite_ring_list").size() + "首");
                holder.itemView.setOnClickListener(view -> onFavoriteClick(view));
                isRecommend = false;
            } else {
                int favoriteTitlePos = getFavoriteTitlePosition();
                int recommendTitlePos = getRecommendTitlePosition();
                // Own sheets take positions 4 to size+3. In the example, positions 4 and 5 map to
                // indexes 0 and 1.
                if (position > 3 && position <= mineSheets.size() + 3) {
                    // 自建铃声单
                    info = mineSheets.get(position - 4);
                    type = "mine";
                    isRecommend = false;
                } else if (position > recommendTitlePos && position <= recommendSheets.size() + recommendTitlePos) {
                    // 一起听铃声单
                    info = recommendSheets.get(position - recommendTitlePos - 1);
                    isRecommend = true;
                } else if (position > favoriteTitlePos && position <= favoriteSheets.size() + favoriteTitlePos) {
                    // 收藏的铃声单
                    info = favoriteSheets.get(position - favoriteTitlePos - 1);
                    type = "favorite";
                    isRecommend = false;
                } else {
                    // This is reached only by the row right after the own sheets (position 6 in
                    // the example). info stays null here, so the row is bound as the create entry.
                    isRecommend = false;
                }
                // These copies exist because the anonymous listener below can only capture
                // effectively final locals.
                String finalType = type;
                MideRexInfo finalInfo = info;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null info means the row is the create entry, so a click asks to create
                        // a sheet instead of opening one.
                        if (finalInfo != null) {
                            if (listener != null) {
                                listener.onSheetClick(finalType, finalInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onCreateSheet();
                            }
                        }
                    }
                });
                ((SheetViewHolder) holder).bindSheet(info, isRecommend);
            }
        }
    }

    /**
     * Only the header and function types reuse a stored view. Title and sheet rows are inflated
     * fresh each time.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            if (headView == null) {
                headView = new UserHeadView(context);
            }
            return new HeadViewHolder(headView);
        } else if (viewType == TYPE_FUNCTION) {
            if (functionView == null) {
                functionView = new UserFunctionView(context);
            }
            return new FunctionViewHolder(functionView);
        } else if (viewType == TYPE_TITLE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_mine_sheet_title, parent, false);
            return new SheetTitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_mine_sheet, parent, false);
            return new SheetViewHolder(itemView);
        }
    }

    /**
     * Click target for the favorite-rings row at position 3.
     */
    private void onFavoriteClick(View view) {
        if (listener != null) {
            listener.onFavoriteRingsClick();
        }
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {

        private HeadViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class FunctionViewHolder extends RecyclerView.ViewHolder {
        private FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the cover, private tag, title and count views of one sheet row. The same layout serves
     * the favorite-rings entry, the create entry and real sheets.
     */
    private static class SheetViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView privateTagView;
        private TextView titleView;
        private TextView countView;

        /**
         * A null ringList draws the create entry. Its hint text is shown only while the user is
         * logged out.
         */
        private void bindSheet(MideRexInfo ringList, boolean isRecommendSheet) {
            if (ringList == null) {
                coverView.setImageResource(R.drawable.ic_sheet_add_list);
                countView.setText("登录后可创建铃单");
                privateTagView.setVisibility(View.GONE);
                if (ModuleManager.getUserInfoManager().isLoggedIn()) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                }

                titleView.setText("创建铃单");
            } else {
                countView.setVisibility(View.VISIBLE);
                String title = ringList.getSheetTitle();
                // A missing title is shown as empty text. Without that, the recycled view would
                // keep the previous row's title.
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);

                String cover = ringList.getCoverImg();
                // With no cover URL, a bundled default image is loaded with the same corner value,
                // so recycled covers are always replaced.
                if (!TextUtils.isEmpty(cover)) {
                    ImageLoader.loadUrlBlurred(itemView.getContext(), cover, coverView, CommonUtils.dp2px(5.0F));
                } else {
                    ImageLoader.loadResourceBlurred(itemView.getContext(), R.drawable.ic_ring_sheet_cover_default, coverView, CommonUtils.dp2px(5.0F));
                }
                // Recommended sheets show an online count and never the private tag. Other sheets
                // show a ring count and show the tag only when the sheet is private.
                if (isRecommendSheet) {
                    countView.setText(ringList.getOnline() + "人在线");
                    privateTagView.setVisibility(View.GONE);
                } else {
                    countView.setText(ringList.getRingCount() + "首");
                    privateTagView.setVisibility(ringList.isPrivate() ? View.VISIBLE : View.GONE);
                }
            }
        }

        private SheetViewHolder (@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.sheetCover);
            privateTagView = (ImageView) itemView.findViewById(R.id.privateTag);
            titleView = (TextView) itemView.findViewById(R.id.sheetTitle);
            countView = (TextView) itemView.findViewById(R.id.ringCount);
        }
    }

    /**
     * This holder is non-static because it reads recommendSheets and getRecommendTitlePosition
     * from the adapter.
     */
    private class SheetTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView addButton;
        private ImageView editButton;

        /**
         * The own-sheets title is always at position 2. Any other title is either the recommend or
         * the favorite one.
         */
        private boolean isMineTitle(int position) {
            return position == 2;
        }

        /**
         * Uses the same empty check as getItemViewType, so a favorite title that shares this index
         * is not taken for the recommend title when there are no recommended sheets.
         */
        private boolean isRecommendTitle(int position) {
            return !recommendSheets.isEmpty() && position == getRecommendTitlePosition();
        }

        private void bindTitle(int position) {
            String title;
            if (isMineTitle(position)) {
                title = "自建铃单";
            } else if (isRecommendTitle(position)) {
                title = "一起听";
            } else {
                title = "收藏铃单";
            }
            titleView.setText(title);
            // The add button is visible only on the own-sheets title, which matches the click
            // listener set in onBindViewHolder.
            addButton.setVisibility(isMineTitle(position) ? View.VISIBLE : View.GONE);
        }


        private SheetTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            addButton = (ImageView) itemView.findViewById(R.id.addSheetBtn);
            editButton = (ImageView) itemView.findViewById(R.id.editSheetBtn);
        }
    }

    /**
     * Callbacks for row clicks. Every call site checks that a listener is set before calling it,
     * so these methods only run after setListener has been given a non-null value.
     */
    interface MineSheetListener {
        /**
         * type is "mine" or "favorite" for those sections and null for recommended sheets. It is
         * called only with a non-null sheet.
         */
        void  onSheetClick(String type, @NonNull MideRexInfo mideRexInfo);

        void  onCreateSheet();

        void onEditSheets(String type);

        void onFavoriteRingsClick();
    }
}
