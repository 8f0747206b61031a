/*
 * Fills a grid RecyclerView with video cards from a DDList. An extra footer row is added only when
 * a LoadMoreView provider is set. Each card shows favourite and comment counts, a title and a
 * cover; which cover view is used depends on the video's aspect. Super users also get a delete
 * button and an info text. Taps reach ItemActionListener as adapter positions. Once attached, the
 * adapter asks the footer provider for more data when scrolling stops with the last row fully
 * visible. setData redraws everything, while a TYPE_LOADING payload refreshes only the favourite
 * count.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.LoadMoreView;

import app.module.ModuleManager;

import app.core.base.log.Logger;

import java.util.List;

public class VideoHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String LOG_TAG = "VideoHomeAdapter";
    private LoadMoreView footerProvider;
    private ItemActionListener itemListener;
    private DDList dataList;
    private Context context;
    private int itemMargin;
    private final int coverRadius;

    /**
     * TYPE_LOADING is used only as the partial-update payload value, and TYPE_FOOTER is the view
     * type of the footer row. Both equal 1.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_ITEM = 2;

    public static final int TYPE_FOOTER = 1;

    /**
     * Null until the first bind asks for it. After that it keeps the answer for the adapter's
     * life, so a later login or logout is not picked up.
     */
    private Boolean superUserCache = null;

    public VideoHomeAdapter(@NonNull Context ctx, @NonNull DDList dataList) {
        coverRadius = CommonUtils.dp2px(5);
        context = ctx;
        this.dataList = dataList;
        // Server setting for the column count: 2 (also the default) gives a 4 dp margin on each
        // side of a card, any other value gives 2 dp.
        int ab = ServerConfig.getInstance().getInt("video_column_ab_number", 2);
        itemMargin = CommonUtils.dp2px(ab == 2 ? 4 : 2);
    }

    private boolean checkSuperUser() {
        if (superUserCache == null) {
            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            superUserCache = userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
        }
        return superUserCache;
    }

    private void loadMore() {
        if (footerProvider != null) {
            footerProvider.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one position after the data, so 20 items plus a provider give 21
        // positions.
        return dataList.size() + (footerProvider == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position dataList.size() exists only when a footer provider is set, so positions 0 to 19
        // are items and 20 is the footer.
        if (position == dataList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setData(@NonNull DDList list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private View containerView;
        private TextView favCountView;
        private TextView commentNumView;
        private VideoCoverImageView coverImageView;
        private TextView titleView;
        private ImageView deleteView;
        private ImageView fullCoverImageView;
        private TextView infoView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.favCountView = (TextView) itemView.findViewById(R.id.item_video_home_fav_count);
            this.commentNumView = (TextView) itemView.findViewById(R.id.item_video_home_comment_num);
            this.coverImageView = (VideoCoverImageView) itemView.findViewById(R.id.item_video_home_cover_image);
            this.fullCoverImageView = (ImageView) itemView.findViewById(R.id.item_video_home_full_cover_image);
            this.titleView = (TextView) itemView.findViewById(R.id.item_video_home_title);
            this.deleteView = (ImageView) itemView.findViewById(R.id.item_video_home_del);
            this.infoView = (TextView) itemView.findViewById(R.id.item_video_home_info);
            // The container id comes from the image library's resources. itemMargin replaces its
            // layout margins on all four sides when the holder is created.
            this.containerView = itemView.findViewById(com.melnodex.duonewslib.R.id.container);
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) containerView
                    .getLayoutParams();
            lps.leftMargin = itemMargin;
            lps.rightMargin = itemMargin;
            lps.topMargin = itemMargin;
            lps.bottomMargin = itemMargin;
            containerView.setLayoutParams(lps);
        }

        private void onContentClick(View view) {
            if (itemListener != null) {
                // getAdapterPosition can be -1 (NO_POSITION) while the item is being removed or
                // laid out; it is passed on unchecked.
                itemListener.onItemClick(getAdapterPosition());
            }
        }

        private void onDeleteClick(View view) {
            if (itemListener != null) {
                itemListener.onItemDelete(getAdapterPosition());
            }
        }

        public void updateFavCount() {
            if (favCountView == null) {
                return;
            }
            int dataPos = getAdapterPosition();
            // Rules out NO_POSITION and the footer position before reading the list.
            if (dataPos < 0 || dataPos >= dataList.size()) {
                return;
            }

            RingData ringData = (RingData) dataList.get(dataPos);
            if (ringData != null) {
                favCountView.setText(ValueUtils.formatCount(ringData.score));
            }
        }

        public void bind(int position) {
            if (position < 0 || position >= dataList.size()) {
                return;
            }
            RingData ringData = (RingData) dataList.get(position);
            if (ringData == null) {
                return;
            }

            favCountView.setText(ValueUtils.formatCount(ringData.score));
            commentNumView.setText(ValueUtils.formatCount(ringData.commentNum));
            titleView.setText(ringData.name);

            // Aspects up to 4/3 (about 1.33) use the resizable cover, e.g. 1.0. Larger ones, e.g.
            // 1.78, use the full cover with a blurred image and a 5 dp radius. INVISIBLE keeps the
            // hidden view's space in the layout.
            if (ringData.aspect <= (double) 4 / (double) 3) {
                fullCoverImageView.setVisibility(View.INVISIBLE);
                coverImageView.setVisibility(View.VISIBLE);
                coverImageView.setAspect(ringData.aspect);
                ImageLoader.loadUrlNoPlaceholder(context, ringData.getVideoCoverUrl(), coverImageView);
            } else {
                fullCoverImageView.setVisibility(View.VISIBLE);
                coverImageView.setVisibility(View.INVISIBLE);
                ImageLoader.loadUrlBlurred(context, ringData.getVideoCoverUrl(), fullCoverImageView, coverRadius);
            }

            // Listeners are set again on every bind because holders are recycled. The position is
            // read when the click happens, not when the card is bound.
            itemView.setOnClickListener(v -> onContentClick(v));
            if (checkSuperUser()) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(v -> onDeleteClick(v));
                infoView.setVisibility(View.VISIBLE);
                // Each "|" in the info text becomes a line break.
                infoView.setText(ringData.info.replace("|", "\n"));
            } else {
                // Hiding both views here resets a recycled holder that earlier showed a super
                // user's controls.
                deleteView.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            }
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The RecyclerView must use a GridLayoutManager. A scroll listener is added each time the
        // adapter is attached.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Checks only when scrolling comes to rest, so one fling asks for at most one
                    // load.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isLastItemVisible(layoutManager)) {
                            loadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                private boolean isLastItemVisible(@NonNull GridLayoutManager layoutManager) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    Logger.log(LOG_TAG, "isLastItemShow: " + itemCount + ", last pos:" + lastVisibleItem);
                    // The item count includes the footer: with 21 positions, position 20 fully
                    // visible gives true and triggers loadMore.
                    return lastVisibleItem == (itemCount - 1);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Any type other than TYPE_ITEM gets the footer view. This only happens when a provider is
        // set, because the footer type needs one.
        if (TYPE_ITEM == type) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_home, viewGroup, false);
            return new VideoViewHolder(itemView);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            View providerView = footerProvider.getView();
            providerView.setLayoutParams(layoutParams);
            return new LoadMoreViewHolder(providerView);
        }
    }


    public void setFooterProvider(LoadMoreView footerProvider) {
        this.footerProvider = footerProvider;
    }

    public interface ItemActionListener {
        void onItemClick(int position);

        void onItemDelete(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // a payload of 1 only refreshes the favourite count
        if (holder instanceof VideoViewHolder && !payloads.isEmpty() && ((Integer) payloads.get(0))==TYPE_LOADING) {
            ((VideoViewHolder) holder).updateFavCount();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
