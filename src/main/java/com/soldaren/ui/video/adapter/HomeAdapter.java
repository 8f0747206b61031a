/*
 * Shows a grid of video items followed by an optional load-more footer. The item count is the data
 * size plus one when a footer has been set, and the position equal to the data size is typed as
 * the footer. A scroll listener added on attach calls the footer's loadMore and then the
 * OnHomeItemListener's loadMore whenever scrolling settles with the last item fully visible. Video
 * holders bind RingData entries, picking one of two cover views by aspect, and show a delete
 * button and info text to super users. Clicks report the current adapter position to the listener,
 * and a payload of 1 refreshes only the favorite count.
 */
package com.soldaren.ui.video.adapter;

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

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_FOOTER = 1;
    private final String TAG = "VideoHomeAdapter";
    /**
     * Corner radius in pixels, passed to the blurred cover loader.
     */
    private final int cornerRadius = CommonUtils.dp2px(5.0F);
    private Context mContext;
    /**
     * Each entry is cast to RingData when bound.
     */
    private DDList dataList;
    /**
     * Must be set through setFooter before a footer holder is created, since onCreateViewHolder
     * calls footer.createView.
     */
    private LoadMoreView footer;
    /**
     * Pixel margin put on all four sides of each video item's container.
     */
    private int mMargin;
    private OnHomeItemListener listener;
    /**
     * Null means not yet computed; once isSuperUser has set it, the same value is returned from
     * then on.
     */
    private Boolean superUserCache;
    public static final int TYPE_VIDEO = 2;


    public HomeAdapter(@NonNull Context context, @NonNull DDList data) {
        mContext = context;
        dataList = data;
        // The column setting defaults to 2; with 2 the margin is dp2px(4), and any other value
        // such as 3 gives dp2px(2).
        int number = ServerConfig.getInstance().getInt("video_column_ab_number", 2);
        float dpNum = 2.0F;
        if (number == 2) {
            dpNum = 4.0F;
        }
        mMargin = CommonUtils.dp2px(dpNum);
    }

    private boolean isSuperUser() {
        if (superUserCache == null) {
            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            // False when there is no user info, when the user is not logged in, or when the user
            // is not a super user.
            superUserCache = userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
        }
        return superUserCache;
    }

    private void notifyLoadMore() {
        if (footer != null) {
            footer.loadMore();
        }
        if (listener != null) {
            listener.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 entries with a footer give 11 items, and 10 without a footer give 10.
        return dataList.size() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a footer no position reaches dataList.size(), so every item is a video.
        return position == dataList.size() ? TYPE_FOOTER : TYPE_VIDEO;
    }

    public void setListener(OnHomeItemListener listener) {
        this.listener = listener;
    }

    public void setDataList(@NonNull DDList dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Requires a GridLayoutManager; any other layout manager makes this cast throw.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean isLastItemVisible(@NonNull GridLayoutManager manager) {
                    // The count includes the footer when one is set, so "last item" then means the
                    // footer.
                    int count = manager.getItemCount();
                    int lastPos = manager.findLastCompletelyVisibleItemPosition();
                    Logger.log(TAG, "isLastItemShow: " + count + ", last pos:" + lastPos);
                    return lastPos == count - 1;
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Load more once scrolling stops with the last item fully visible
                    if (newState == 0) {
                        // Reached only when newState is 0, RecyclerView's idle state; each idle at
                        // the bottom triggers loadMore again.
                        if (isLastItemVisible(manager)) {
                            notifyLoadMore();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every other view type gets a footer holder.
        if (TYPE_VIDEO == viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_home, parent, false);
            return new VideoViewHolder(view);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each footer holder gets a newly created view from the footer, stretched to the full
            // row width.
            View view = footer.createView();
            view.setLayoutParams(layoutParams);
            return new FooterViewHolder(view);
        }
    }

    public void setFooter(LoadMoreView footer) {
        this.footer = footer;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payload 1 refreshes only the favorite count
        if (holder instanceof VideoViewHolder && !payloads.isEmpty()) {
            // Only the first payload is examined, and it must be an Integer for this cast.
            int type = (int) payloads.get(0);
            if (type == 1) {
                ((VideoViewHolder) holder).updateFavCount();
                return;
            }
        }
        // The super call falls through to the two-argument onBindViewHolder, which does a full
        // bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    public interface OnHomeItemListener {
        void onItemClick(int position);

        void onItemDelete(final int position);

        void loadMore();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView favCountView;
        private TextView commentCountView;
        private VideoCoverImageView coverImage;
        private ImageView fullCoverImage;
        private TextView titleView;
        private ImageView deleteButton;
        private TextView infoView;
        private View container;

        public VideoViewHolder(View itemView) {
            super(itemView);
            favCountView = (TextView) itemView.findViewById(R.id.item_video_home_fav_count);
            commentCountView = (TextView) itemView.findViewById(R.id.item_video_home_comment_num);
            coverImage = (VideoCoverImageView) itemView.findViewById(R.id.item_video_home_cover_image);
            fullCoverImage = (ImageView) itemView.findViewById(R.id.item_video_home_full_cover_image);
            titleView = (TextView) itemView.findViewById(R.id.item_video_home_title);
            deleteButton = (ImageView) itemView.findViewById(R.id.item_video_home_del);
            infoView = (TextView) itemView.findViewById(R.id.item_video_home_info);
            // The container id comes from the library's resources, not the app's own R.
            container = itemView.findViewById(com.melnodex.duonewslib.R.id.container);

            // Depends on the container's parent giving it margin layout params; mMargin is applied
            // to all sides.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            p.leftMargin = mMargin;
            p.rightMargin = mMargin;
            p.topMargin = mMargin;
            p.bottomMargin = mMargin;
            container.setLayoutParams(p);

        }

        public void updateFavCount() {
            if (favCountView == null) {
                return;
            }
            // Uses the current adapter position, because payload updates may arrive after items
            // have moved.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= dataList.size()) {
                return;
            }
            // Same lookup as in bind, but only the score is redrawn.
            RingData data = (RingData) dataList.get(pos);
            if (data != null) {
                favCountView.setText(ValueUtils.formatCount(data.score));
            }
        }

        public void bind(int position) {
            if (position < 0 || position >= dataList.size()) {
                return;
            }
            RingData data = (RingData) dataList.get(position);
            if (data != null) {
                favCountView.setText(ValueUtils.formatCount(data.score));
                commentCountView.setText(ValueUtils.formatCount(data.commentNum));
                titleView.setText(data.name);
                // Covers up to 4:3 use the fixed-aspect view, wider ones the full cover view
                if (data.aspect <= 4.0 / 3) {
                    fullCoverImage.setVisibility(View.INVISIBLE);
                    coverImage.setVisibility(View.VISIBLE);
                    // The fixed-aspect view is sized by the entry's own aspect value.
                    coverImage.setAspect(data.aspect);
                    ImageLoader.loadUrlNoPlaceholder(mContext, data.getVideoCoverUrl(), coverImage);
                } else {
                    fullCoverImage.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.INVISIBLE);
                    // Wider covers load blurred with the rounded cornerRadius.
                    ImageLoader.loadUrlBlurred(mContext, data.getVideoCoverUrl(), fullCoverImage, cornerRadius);
                }

                // The click handler reads getAdapterPosition at click time, so it reports the
                // current position even after inserts or removals.
                itemView.setOnClickListener(v -> onItemClick2(v));

                if (isSuperUser()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(v -> onDeleteClick(v));
                    infoView.setVisibility(View.VISIBLE);
                    // "|" separators in info become line breaks, so "a|b" shows on two lines.
                    String str = data.info.replace("|", "\n");
                    infoView.setText(str);
                } else {
                    // Hidden explicitly so that a recycled holder does not keep the delete button
                    // or info text from an earlier bind.
                    deleteButton.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                }
            }
        }

        private void onItemClick2(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }


        private void onDeleteClick(View v) {
            if (listener != null) {
                listener.onItemDelete(getAdapterPosition());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds no view references; all of its content comes from the footer's own view.
         */
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
