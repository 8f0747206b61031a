/*
 * Places strips of four video rings into a list at rows startIndex, startIndex + gap, and so on,
 * with both values from server config. bindGroupView decides for each row whether it hosts a
 * strip. If so, it maps the row to a group index, slices that group's four rings out of ringList,
 * caches the slice, and binds it through VideoRingAdapter. The adapter shows each ring's cover,
 * title and play count, and passes item clicks to the OnRingClickListener given to the
 * constructor.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.FixedImageView;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.home.FixedListHeadView;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ValueUtils;

import app.concern.RingList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingVideoListGroup {

    /**
     * Cached groups are subList views backed by this list, not copies.
     */
    private List<RingData> ringList;

    private int startIndex;
    /**
     * Rings per strip. Only full strips of this size are ever shown.
     */
    private final int PAGE_SIZE = 4;
    private int gap;
    private OnRingClickListener clickListener;
    /**
     * Maps a group index to its slice of ringList, filled lazily the first time that group's row
     * is bound.
     */
    private Map<Integer, List<RingData>> groupCache;
    private RingListAdapter2 listener;

    public RingVideoListGroup(@NonNull RingListAdapter2 listener, List<RingData> ringList, OnRingClickListener clickListener) {
        this.listener = listener;
        // Row of the first strip and rows between strips, 5 and 10 unless the server config says
        // otherwise.
        startIndex = ServerConfig.getInstance().getInt("ring_video_ringlist_start", 5);
        gap = ServerConfig.getInstance().getInt("ring_video_ringlist_gap", 10);
        this.ringList = ringList;
        groupCache = new HashMap<>();
        this.clickListener = clickListener;
    }

    private void bindAdapter(FixedListHeadView headView, List<RingData> group) {
        headView.setVisibility(View.VISIBLE);

        // A recycled head view keeps its adapter and only has its data replaced.
        VideoRingAdapter adapter = (VideoRingAdapter) headView.getAdapter();
        if (adapter == null) {
            adapter = new VideoRingAdapter(headView.getContext(), group);
            adapter.setOnItemClickListener(clickListener);
            headView.setAdapter(adapter);
        } else {
            adapter.setData(group);
        }
    }

    public void bindGroupView(@NonNull RingList list, @NonNull View convertView, int position) {
        FixedListHeadView headView = ViewUtils.findViewCached(convertView, R.id.sheetGroup);
        if (headView == null) {
            return;
        }
        if (ringList == null || ringList.isEmpty()) {
            headView.setVisibility(View.GONE);
            return;
        }

        // Example with startIndex 5, gap 10 and 9 rings: 9 / 4 = 2, so the bound is 25, and rows
        // 5, 15 and 25 qualify. Row 15 is group 1, rings 4–7. Row 25 is group 2, and it is hidden
        // below because it would need rings 8–11.
        if (position >= startIndex && position <= startIndex + gap * (ringList.size() / PAGE_SIZE) && (position - startIndex) % gap == 0) {
            headView.setVisibility(View.VISIBLE);
            int groupIndex = (position - startIndex) / gap;
            List<RingData> group = groupCache.get(groupIndex);
            if (group == null) {
                // Fewer than four rings means no group can ever be filled.
                if (ringList.size() < PAGE_SIZE) {
                    headView.setVisibility(View.GONE);
                    return;
                }

                // This local startIndex is an item offset into ringList and shadows the
                // row-position field of the same name.
                int startIndex = groupIndex * PAGE_SIZE;
                int endIndex = (groupIndex + 1) * PAGE_SIZE;
                // A trailing partial group is hidden rather than shown short, and it is not
                // cached, so this check repeats on every bind.
                if (endIndex > ringList.size()) {
                    headView.setVisibility(View.GONE);
                    return;
                }

                group = ringList.subList(startIndex, endIndex);
                groupCache.put(groupIndex, group);

                bindAdapter(headView, group);
            } else {
                bindAdapter(headView, group);
            }
        } else {
            headView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the ring tapped in any strip.
     */
    public interface OnRingClickListener {
        void onRingClick(RingData ringData);
    }

    /**
     * Renders one strip's rings inside a FixedListHeadView, one inflated item view per ring.
     */
    private static class VideoRingAdapter extends FixedListHeadView.HeadAdapter {
        private List<RingData> ringList;
        private Context context;
        private OnRingClickListener clickListener;

        private VideoRingAdapter(Context context, List<RingData> list) {
            ringList = list;
            this.context = context;
        }

        @Override
        protected int getCount() {
            return ringList == null ? 0 : ringList.size();
        }

        @NonNull
        @Override
        protected View createView(int position) {
            // Inflated without a parent, so the item root's layout attributes are not applied
            // against a container.
            return LayoutInflater.from(context).inflate(R.layout.item_ring_list_video, null);
        }

        @Override
        protected void bindView(View view, int position) {
            // Slots with no matching ring are made invisible rather than gone, so they still take
            // up their space in the strip.
            if (position < 0 || position >= ringList.size()) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            RingData data = ringList.get(position);
            if (data == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }

            view.setVisibility(View.VISIBLE);

            FixedImageView thumb = view.findViewById(R.id.coverImg);
            TextView title = view.findViewById(R.id.ringName);
            TextView listenTimes = view.findViewById(R.id.playCount);

            String url = data.getVideoCoverUrl();
            if (TextUtils.isEmpty(url)) {
                // No cover URL gives a plain gray placeholder.
                thumb.setImageResource(R.color.gray);
            } else {
                // Covers wider than 4:3 are framed at 16:9 and loaded through loadUrlBlurred with
                // a 5dp radius. Narrower covers use their own aspect. For example, 1.78 takes the
                // first branch and 1.0 the second.
                if( data.aspect > (4.0/3)) {
                    thumb.setAspect(16.0f/9);
                    final String finalUrl = url;
                    // The load is posted so it runs on a later main-thread turn, after the
                    // setAspect call above has been handled.
                    thumb.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBlurredCover(finalUrl, thumb);
                        }
                    });
                }else {
                    thumb.setAspect(data.aspect);
                    final String finalUrl = url;
                    thumb.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCover(finalUrl, thumb);
                        }
                    });
                }
            }
            listenTimes.setText(ValueUtils.formatCount(data.score));
            title.setText(TextUtils.isEmpty(data.name) ? "" : data.name);
            // A new listener is set on each bind so the click reports the ring currently shown in
            // this view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(data, view);
                }
            });
        }

        private void loadBlurredCover(String url, FixedImageView imageView) {
            ImageLoader.loadUrlBlurred(context, url, imageView, CommonUtils.dp2px(5));
        }

        private void loadCover(String url, FixedImageView imageView) {
            ImageLoader.loadUrlNoPlaceholder(context, url, imageView);
        }

        private void onItemClick(RingData ringData, View view) {
            if (clickListener != null) {
                clickListener.onRingClick(ringData);
            }
        }

        private void setOnItemClickListener(OnRingClickListener l) {
            clickListener = l;
        }

        /**
         * Refreshes only when a different list instance is given. Changes made inside the same
         * list do not trigger notifyDataSetChanged.
         */
        private void setData(List<RingData> data) {
            if (ringList != data) {
                ringList = data;
                notifyDataSetChanged();
            }
        }
    }
}
