/*
 * Drives a vertically paged video list in a RecyclerView, placing feed-ad pages between the video
 * pages of a DDList of RingData when ads are on. Because of this, adapter positions and ringList
 * indices differ. getItemViewType, getItemCount, toVideoPosition and
 * VideoViewHolder.getVideoPosition all share the adStartPos and adGap arithmetic and must stay
 * consistent. Video holders bind the cover, counts, follow, tag and preview state, and pass each
 * button press to an OnVideoPlayListener with a ringList index. Ad holders fetch a draw ad on
 * every bind. Partial refreshes use integer payloads, and a scroll listener reports the page that
 * settles and asks for more data near the end.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.DisplayUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.util.widget.PraiseFrameLayout;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import app.module.ModuleManager;
import ad.feed.AdBase;
import ad.feed.AdInteractionListener;
import ad.feed.UiConfigurable;
import app.core.ad.feed.model.FeedAd;
import app.core.base.log.Logger;


import java.util.ArrayList;
import java.util.List;

public class VideoPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String tag = "VideoPlayAdapter";

	private OnVideoPlayListener listener;
	private DDList ringList;
	private boolean showShareButton;
	private Context context;
	private int statusBarHeight = 0;
	/**
	 * Forced to false for super users in the constructor, so every branch of the position math
	 * below treats them as ad-free.
	 */
	private boolean hasAd;//是否显示广告
	private final int TYPE_AD_VALUE = 1;//广告的viewType
	private final int TYPE_VIDEO_VALUE = 2;//视频的viewType
	/**
	 * Filled by isSuperUser on its first call and never reset, so a login change during the
	 * adapter's life is not seen.
	 */
	private Boolean superUserCache;
    /**
     * Shared by all video holders. setControlsHidden writes it and applyPreviewState reads it on
     * each bind.
     */
    private boolean controlsHidden = false;
    private boolean showMp3Button;
    /**
     * Number of adapter positions from one ad to the next, read from server config with a default
     * of 6. getItemCount and toVideoPosition divide by adGap - 1, so it must be at least 2.
     */
    private final int adGap;
    /**
     * 1-based adapter position of the first ad. The constructor replaces this default with the
     * configured value plus offset, so config 5 with offset 0 puts the first ad at adapter
     * position 4.
     */
    private int adStartPos = 5;

	/**
	 * Payload codes for notifyItem...Changed. The payload overload of onBindViewHolder reads only
	 * the first payload and casts it to Integer.
	 */
	public static final int PAYLOAD_SCORE = 1;
	public static final int PAYLOAD_TAG_GROUPS = 2;
	public static final int PAYLOAD_FOLLOW = 3;
	public static final int PAYLOAD_PREVIEW = 4;

	public VideoPlayAdapter(Context context, DDList ringList, boolean hasAd, int offset) {
		// Super users never get ads, and the ad manager is primed only when ads will be shown.
		this.hasAd = hasAd && !isSuperUser();
		if (this.hasAd) {
			ModuleManager.getAdManager().prepareDrawAd();
		}

		adGap = ServerConfig.getInstance().getInt("draw_ad_video_gap", 6);
		// offset moves only the first ad, not the spacing between later ones.
		adStartPos = ServerConfig.getInstance().getInt("draw_ad_video_start_pos", 5) + offset;

		this.context = context;
		this.ringList = ringList;
		// Used only to lift the ad page's bottom bar in bindAd.
		statusBarHeight = DisplayUtils.getStatusBarHeight(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType; any value other than the ad type builds a video
		// page.
		if (viewType == TYPE_AD_VALUE) {
			return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play_ad, parent, false));
		} else {
			return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		// 支持局部刷新
		if (holder instanceof VideoPlayAdapter.VideoViewHolder && !payloads.isEmpty()) {
			// Only the first payload is checked. An unknown code, or a holder that is not a video
			// holder, falls through to super, which runs the full two-argument bind. As a result,
			// ad holders fetch a new ad even for PAYLOAD_PREVIEW.
			if ((Integer) payloads.get(0) == PAYLOAD_SCORE) {
				// 仅刷新点赞数
				((VideoPlayAdapter.VideoViewHolder) holder).refreshScore(position);
				return;
			} else if ((Integer) payloads.get(0) == PAYLOAD_TAG_GROUPS) {
				// 仅Tag Groups
				((VideoPlayAdapter.VideoViewHolder) holder).bindTagGroups();
				return;
			} else if ((Integer) payloads.get(0) == PAYLOAD_FOLLOW) {
				// 仅更新Follow button
				((VideoPlayAdapter.VideoViewHolder) holder).bindFollowButton();
				return;
			} else if ((Integer) payloads.get(0) == PAYLOAD_PREVIEW) {
				// 仅更新播放预览状态
				((VideoPlayAdapter.VideoViewHolder) holder).applyPreviewState();
				return;
			}
		}
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof VideoPlayAdapter.VideoViewHolder) {
			((VideoPlayAdapter.VideoViewHolder) holder).bindVideo();
		} else if (holder instanceof AdViewHolder) {
			((AdViewHolder)holder).bindAd();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With adStartPos 5 and adGap 6, position 4 gives (5 - 5) % 6 = 0, so it is an ad, and so
		// are 10, 16 and so on. Positions 0–3 and 5–9 are videos.
		if (hasAd && position + 1 >= adStartPos && (position + 1 - adStartPos) % adGap == 0) {
			return TYPE_AD_VALUE;
		}
		Logger.log(tag, "getItemViewType : normal");
		return TYPE_VIDEO_VALUE;
	}

	@Override
	public int getItemCount() {
		if (ringList.size() == 0) {
			return 0;
		}
		if (hasAd) {
			if (ringList.size() >= adStartPos) {
				// One ad appears once adStartPos videos exist, plus one more for each further
				// adGap - 1 videos. With adStartPos 5 and adGap 6: 9 videos give 9 + 4/5 + 1 = 10
				// rows with an ad at 4, and 10 videos give 10 + 5/5 + 1 = 12 rows with ads at 4
				// and 10.
				return ringList.size() + (ringList.size() - adStartPos) / (adGap - 1) + 1;
			} else {
				// With fewer videos than adStartPos, the first ad slot is never reached, so the
				// count is just the videos.
				return ringList.size();
			}
		} else {
			return ringList.size();
		}
	}

	/**
	 * Turns a ringList index into its adapter position, the reverse of getVideoPosition. With
	 * adStartPos 5 and adGap 6: video 3 stays 3, video 4 becomes 5 (just past the ad at 4), and
	 * video 9 becomes 9 + 5/5 + 1 = 11.
	 */
	public int toVideoPosition(int position) {
		if (hasAd) {
			if (position == adStartPos - 1) {
				return position + 1;
			} else if (position > adStartPos - 1) {
				return position + (position - (adStartPos - 1)) / (adGap - 1) + 1;
			} else {
				return position;
			}
		} else {
			return position;
		}
	}

	/**
	 * Video page holder. Its handlers resolve the row through getVideoPosition, so listeners get
	 * ringList indices, not raw adapter positions.
	 */
	public class VideoViewHolder extends RecyclerView.ViewHolder {
		public VideoCoverImageView coverImage;
		private final TextView favText;
		private final TextView commText;
		private final TextView shareText;
		private final TextView userNameText;
		private final TextView descText;
		private final LikeButton likeButton;
		private final ImageView commButton;
		private final ImageView shareButton;
		private final ImageView chargeButton;
		private final ImageView recordButton;
        private final TextView recordText;
        private final ImageView cailingButton;
        private final TextView cailingText;
        private final ImageView setRingButton;
        private final TextView setRingText;
        private final TextView callShowButton;
        private final TextView wallpaperButton;
		public PraiseFrameLayout praiseLayout;
		private final LinearLayout funButtonContainer;
		private final ImageView userIcon;
		private final View downloadButton;
		private final RadioGroup tagGroup;
		private final ImageView followIcon;
        private final View buttonContainView;
		private final LinearLayout bottomView;
		private final View shareContainer;
        private final View previewLayout;
        private final View closePreviewButton;
        private final ImageView backButton;
        private final RadioGroup hotOrNewGroup;
        private final TextView msgText;
        private final View buttonContainer;

		public VideoViewHolder(View itemView) {
			super(itemView);
			funButtonContainer = itemView.findViewById(R.id.funButtonContain);
			coverImage = itemView.findViewById(R.id.video_cover_img);
			commButton = itemView.findViewById(R.id.item_video_comm_btn);
			shareButton = itemView.findViewById(R.id.item_video_share_btn);
			chargeButton = itemView.findViewById(R.id.item_video_charge_btn);
			recordButton = itemView.findViewById(R.id.item_record_video_btn);
			recordText = itemView.findViewById(R.id.item_record_video_text);
			downloadButton = itemView.findViewById(R.id.item_video_download_btn);
			favText = itemView.findViewById(R.id.item_video_fav_text);
			commText = itemView.findViewById(R.id.item_video_comm_text);
			shareText = itemView.findViewById(R.id.item_video_share_text);
			userNameText = itemView.findViewById(R.id.item_video_user_name);
			descText = itemView.findViewById(R.id.item_video_desc);
			likeButton = itemView.findViewById(R.id.item_video_fav_btn);
			praiseLayout = itemView.findViewById(R.id.video_texture_container);
			userIcon = itemView.findViewById(R.id.item_video_user_icon);
			tagGroup = itemView.findViewById(R.id.item_video_tag);
			followIcon = itemView.findViewById(R.id.item_video_follow_icon);
			buttonContainView = itemView.findViewById(R.id.button_contain);
			bottomView = itemView.findViewById(R.id.temp_bottom_view);
			shareContainer = itemView.findViewById(R.id.item_video_share_container);
			buttonContainer = itemView.findViewById(R.id.item_video_btn_contain);
			previewLayout = itemView.findViewById(R.id.item_layout_preview);
			closePreviewButton = itemView.findViewById(R.id.close_preview_btn);
			backButton = itemView.findViewById(R.id.item_video_back);
			hotOrNewGroup = itemView.findViewById(R.id.hot_or_new);
			msgText = itemView.findViewById(R.id.video_msg);
			cailingButton = itemView.findViewById(R.id.item_video_cailing_btn);
			cailingText = itemView.findViewById(R.id.item_video_cailing_text);
			setRingButton = itemView.findViewById(R.id.item_set_ring_btn);
			setRingText = itemView.findViewById(R.id.item_set_ring_text);
			// The carrier is chosen once, when the holder is created, from the current user's
			// phone number, and recycled holders keep that choice. For ct users the cailing button
			// replaces the set-ring button; other carriers, or no user, show set-ring instead.
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			if(userInfo != null) {
				CommonUtils.Carrier carrier = CommonUtils.getCarrierFromPhone(userInfo.getPhoneNum());
				if(carrier == CommonUtils.Carrier.ct) {
					cailingText.setVisibility(View.VISIBLE);
					cailingButton.setVisibility(View.VISIBLE);
					setRingText.setVisibility(View.GONE);
					setRingButton.setVisibility(View.GONE);
				} else {
					cailingText.setVisibility(View.GONE);
					cailingButton.setVisibility(View.GONE);
					setRingButton.setVisibility(View.VISIBLE);
					setRingText.setVisibility(View.VISIBLE);
				}
			} else {
				cailingText.setVisibility(View.GONE);
				cailingButton.setVisibility(View.GONE);
				setRingButton.setVisibility(View.VISIBLE);
				setRingText.setVisibility(View.VISIBLE);
			}
			callShowButton = itemView.findViewById(R.id.item_callshow_btn);
			// The label is "设为" followed by the server-configured call-show title.
			callShowButton.setText("设为" + ServerConfig.getInstance().getString("call_show_title"));
            wallpaperButton = itemView.findViewById(R.id.item_video_wallpaper_btn);
			// Pushes the back and download buttons below the status bar. Their layout params are
			// edited in place while the holder is built, before its first layout.
			applyTopMargin(backButton);
			applyTopMargin(downloadButton);
		}

		private void handleSetRing(View view) {
			if(listener != null) {
				listener.onSetRingClick(getVideoPosition());
			}
		}

		private void handleShare(View view) {
			if(listener != null) {
				listener.onShareClick(getVideoPosition());
			}
		}

		/**
		 * Goes through the adapter so every row refreshes and the listener hears about the toggle.
		 */
		private void handleClosePreview(View view) {
			setControlsHidden(false);
		}

		private void handleCallShow(View view) {
			if(listener != null) {
				listener.onCallShowClick(view);
			}
		}

		private void handleCharge(View view) {
			if(listener != null) {
				listener.onChargeClick(getVideoPosition());
			}
		}

		private void handleWallpaper(View view) {
			if(listener != null) {
				listener.onWallpaperClick();
			}
		}

		private void handleFollow(View view) {
			if(listener != null) {
				// The icon is hidden right away, before the listener is told, and only when a
				// listener exists to handle the follow.
				followIcon.setVisibility(View.INVISIBLE);
				listener.onFollowClick(getVideoPosition());
			}
		}

		private void handleUserIcon(View view) {
			if(listener != null) {
				listener.onUserIconClick(getVideoPosition());
			}
		}

		private void handleComment(View view) {
			if(listener != null) {
				listener.onCommentClick(getVideoPosition());
			}
		}

		private void handleRecordVideo(View view) {
			if(listener != null) {
				listener.onRecordVideoClick(getVideoPosition());
			}
		}

		private void handleBack(View view) {
			if(listener != null) {
				listener.onBackClick();
			}
		}

		private void handleDownload(View view) {
			if(listener != null) {
				listener.onDownloadClick(getVideoPosition());
			}
		}

		private void handleCailing(View view) {
			if(listener != null) {
				listener.onCailingClick();
			}
		}

		private void applyPreviewState() {
			buttonContainView.setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
			previewLayout.setVisibility(controlsHidden ? View.VISIBLE : View.GONE);
		}

		/**
		 * Called from bindVideo and for PAYLOAD_FOLLOW. With no user, or a position out of range,
		 * the icon keeps whatever visibility the recycled view last had.
		 */
		private void bindFollowButton() {
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			if (userInfo != null) {
				int position = getVideoPosition();
				if (position >= 0 && position < ringList.size()) {
					RingData data = (RingData) ringList.get(position);
					// 隐藏（1）自己发布的；（2）本人已关注的
					boolean isPublished = userInfo.isLogin() && !StringUtils.isEmpty(userInfo.getUid()) && userInfo.getUid().equals(data.uid);
					if (isPublished) {
						followIcon.setVisibility(View.INVISIBLE);
					} else {
						// For followings "7|12" the test string becomes "|7|12|", so uid "12"
						// matches but uid "1" does not.
						String followId = userInfo.getFollowings();
						// Followings is one "|"-separated string; the uid must match a whole entry.
						if (followId != null && ("|" + followId + "|").contains("|" + data.uid + "|")) {
							followIcon.setVisibility(View.INVISIBLE);
						} else {
							followIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// The click listener is attached even when visibility was left unchanged above.
			followIcon.setOnClickListener(this::handleFollow);
		}

		/**
		 * Both groups are hidden first, so non-super users, and views recycled from a super user's
		 * earlier binding, show neither.
		 */
		private void bindTagGroups() {
			if (tagGroup.getVisibility() == View.VISIBLE) {
				tagGroup.setVisibility(View.GONE);
			}
			if (hotOrNewGroup.getVisibility() == View.VISIBLE) {
				hotOrNewGroup.setVisibility(View.GONE);
			}

			if (!isSuperUser()) {
				return;
			}
			tagGroup.setVisibility(View.VISIBLE);
			// clearCheck and the setChecked calls below can run while the previous binding's
			// listener is still attached. That listener returns on a null button and ignores a
			// value equal to the stored one, so restoring state reports nothing.
			tagGroup.clearCheck();

			hotOrNewGroup.setVisibility(View.VISIBLE);
			hotOrNewGroup.clearCheck();

			int position = getVideoPosition();
			// Records the row these groups were bound for. Both listeners compare it with the
			// current getVideoPosition, so a check made after the holder moved to another row is
			// not reported.
			tagGroup.setTag(position);
			if (position >= 0 && position < ringList.size()) {
				RingData data = (RingData) ringList.get(position);
				if (!StringUtils.isEmpty(data.cate)) {
					RadioButton button = (RadioButton) tagGroup.findViewWithTag(data.cate);
					if (button != null) {
						button.setChecked(true);
					}
				}
				tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton button = group.findViewById(checkedId);
						if (button == null || listener == null) {
							return;
						}
						String tag = (String) button.getTag();
						// Reports only a real user change: same row, and a category that differs
						// from the item's stored cate.
						if ((Integer) tagGroup.getTag() == getVideoPosition() && !tag.equals(((RingData) ringList.get(getVideoPosition())).cate)) {
							listener.onCateChanged(getVideoPosition(), tag);
						}
					}
				});

				if (!StringUtils.isEmpty(data.newOrHot)) {
					RadioButton button = (RadioButton) hotOrNewGroup.findViewWithTag(data.newOrHot);
					if (button != null) {
						button.setChecked(true);
					}
				}
				hotOrNewGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton button = group.findViewById(checkedId);
						if (button == null || listener == null) {
							return;
						}
						String tag = (String) button.getTag();
						int tagPosition = (Integer) tagGroup.getTag();
						RingData data = (RingData) ringList.get(getVideoPosition());
						// Reuses the position stored on tagGroup, since hotOrNewGroup keeps no tag
						// of its own.
						if (tagPosition == getVideoPosition() && !tag.equals(data.newOrHot)) {
							listener.onNewOrHotChanged(getVideoPosition(), tag);
						}
					}
				});
			}
		}

		private void applyTopMargin(View view) {
			ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			backParams.topMargin = CommonUtils.getStatusBarHeight(context);
		}

		public void clearLike() {
			if (likeButton.isLiked()) {
				likeButton.setLiked(false);
			}
		}

		/**
		 * Expects the user manager to return a non-null user info; there is no null check here.
		 */
		private boolean isVideoFavorited(String ringId) {
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			return userInfo.isVideoFavorited(ringId);
		}

		/**
		 * Full bind. An unbound holder resolves to -1, because -1 + 1 is below adStartPos, and
		 * returns early along with any other out-of-range index.
		 */
		public void bindVideo() {
			int pos = getVideoPosition();
			if (pos < 0 || pos >= ringList.size()) {
				return;
			}

			RingData info = (RingData) ringList.get(pos);
			if (info == null) {
				return;
			}

			if (info instanceof MakeRingData) {//制作的视频隐藏底部栏，显示封面图
				buttonContainer.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				coverImage.setVisibility(View.VISIBLE);
				// Turns off double-tap liking for made videos; the quick-click listener is set
				// only in the regular branch.
				praiseLayout.setQuickClickEnable(false);

				String coverPath = ((MakeRingData) info).coverPath;
				ImageLoader.loadUrlNoPlaceholder(context, coverPath, coverImage);
			} else {
				buttonContainer.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setAspect(info.getAspect());
				praiseLayout.setQuickClickEnable(true);
				String coverUrl;
				// Uses the original cover when coverUrlOri is non-empty, and the default cover URL
				// otherwise.
				if (StringUtils.isEmpty(info.coverUrlOri)) {
					coverUrl = info.getVideoCoverUrl();
				} else {
					coverUrl = info.getVideoCoverUrlOri();
				}

				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(coverUrl, coverImage,
                        ImageOptions.getInstance().getBlackOptions());

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(info.userHead, userIcon,
						ImageOptions.getInstance().getUserHeadOptions());
				favText.setText(ValueUtils.formatCount(info.score));
				commText.setText(ValueUtils.formatCount(info.commentNum));
				userNameText.setText("@" + info.artist);

				descText.setText(info.name);

				// Sharing shows only when setShowShare enabled it and the item itself allows
				// sharing.
				if (showShareButton && info.canShare()) {
					shareButton.setVisibility(View.VISIBLE);
					shareText.setVisibility(View.VISIBLE);
					shareContainer.setVisibility(View.VISIBLE);
				} else {
					shareContainer.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					shareText.setVisibility(View.GONE);
				}

				userIcon.setOnClickListener(this::handleUserIcon);

                // The record button needs both an MP3 URL on the item and setShowMp3Button(true).
                if (info.hasMP3Url() && showMp3Button) {
                    recordText.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                } else {
                    recordText.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                }

				// The liked state is reloaded from the user's favourites on each bind, so a
				// recycled holder does not keep the previous video's heart.
				likeButton.setLiked(isVideoFavorited(info.rid));
				likeButton.setOnLikeListener(new OnLikeListener() {
					@Override
					public void liked(LikeButton likeButton) {
						if (listener != null) {
							listener.onLikeClick(getVideoPosition());
						}
					}

					@Override
					public void unLiked(LikeButton likeButton) {
						if (listener != null) {
							listener.onUnlikeClick(getVideoPosition());
						}
					}
				});

				commButton.setOnClickListener(this::handleComment);
				shareButton.setOnClickListener(this::handleShare);
				downloadButton.setOnClickListener(this::handleDownload);
				praiseLayout.setQuicklyClickListener(new PraiseFrameLayout.QuicklyClickListener() {
					@Override
					public void onQuickLike() {//双击时不一定出现桃心，需要检查下
						// A double tap only ever likes. If the heart is already on, nothing
						// happens; otherwise it performs the same click as a tap on the heart.
						if (!likeButton.isLiked()) {
							likeButton.performClick();
						}
					}

					@Override
					public void onClick() {
						if (listener != null) {
							listener.onVideoClick(getVideoPosition());
						}
					}
				});

				closePreviewButton.setOnClickListener(this::handleClosePreview);
				cailingButton.setOnClickListener(this::handleCailing);
				setRingButton.setOnClickListener(this::handleSetRing);
				chargeButton.setOnClickListener(this::handleCharge);
				// Follow, tag and preview state are refreshed in the same way the payload paths
				// refresh them one at a time.
				bindFollowButton();
				bindTagGroups();
				applyPreviewState();

				if (isSuperUser()) {
					msgText.setVisibility(View.VISIBLE);
					// Super users see the item's info text, with each "|" turned into a line
					// break.
					msgText.setText(info.info.replace("|", "\n"));
				} else {
					msgText.setVisibility(View.GONE);
				}
			}

            // These four listeners are set for both regular and made videos, unlike the ones
            // above.
            wallpaperButton.setOnClickListener(this::handleWallpaper);
            callShowButton.setOnClickListener(this::handleCallShow);
			recordButton.setOnClickListener(this::handleRecordVideo);

			backButton.setOnClickListener(this::handleBack);
		}

		/**
		 * The pos argument is not read; the row is recomputed from the holder, and only the score
		 * text changes.
		 */
		public void refreshScore(int pos) {
			if (favText != null) {
				int position = getVideoPosition();
				if (position < 0 || position >= ringList.size()) {
					return;
				}

				RingData ringData = (RingData) ringList.get(position);
				if (ringData != null) {
					favText.setText(ValueUtils.formatCount(ringData.score));
				}
			}
		}

		/**
		 * Subtracts the number of ads at or before this adapter position. With adStartPos 5 and
		 * adGap 6: adapter 5 gives 5 - (1/6 + 1) = 4, and adapter 11 gives 11 - (7/6 + 1) = 9.
		 * Positions below 4 are unchanged.
		 */
		public int getVideoPosition() {
			int position = getAdapterPosition();
			if (hasAd && position + 1 >= adStartPos) {
				position -= (position + 1 - adStartPos) / adGap + 1;
			}
			return position;
		}
	}

	/**
	 * Ad page holder. Its view references are collected once so that each fetched ad can register
	 * them.
	 */
	public class AdViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout adContainer;
        private LinearLayout bottomView;
        private ImageView userIcon;
		private TextView userNameView;
        private TextView descView;
		private TextView detailView;
		private ImageView adBackButton;

		/**
		 * Clickable views and text views handed to registerViewForInteraction as the ad's
		 * interactive areas.
		 */
		private List<View> buttonViews = new ArrayList<>();
		private List<View> textViews = new ArrayList<>();

        AdViewHolder(@NonNull View itemView) {
			super(itemView);
			adBackButton = itemView.findViewById(R.id.item_video_ad_back);
			adContainer = itemView.findViewById(R.id.item_video_ad_contain);
			bottomView = itemView.findViewById(R.id.temp_bottom_view);

			userIcon = itemView.findViewById(R.id.item_video_user_icon);
			ImageView commButton= itemView.findViewById(R.id.item_video_comm_btn);
			ImageView shareButton = itemView.findViewById(R.id.item_video_share_btn);
			ImageView favButton = itemView.findViewById(R.id.item_video_fav_btn);
			userNameView = itemView.findViewById(R.id.item_video_user_name);
            descView = itemView.findViewById(R.id.item_video_desc);
            detailView = itemView.findViewById(R.id.item_video_detail);

            buttonViews.add(userIcon);
            buttonViews.add(commButton);
            buttonViews.add(shareButton);
            buttonViews.add(favButton);

			textViews.add(detailView);
			textViews.add(userNameView);
			textViews.add(descView);
        }

        public void bindAd() {
            adBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackClick();
                    }
                }
            });
			// A new ad is requested on every bind, including rebinds caused by payload
			// notifications. The views are filled in later, in the callback.
			ModuleManager.getAdManager().fetchDrawAd(new UiConfigurable<FeedAd>() {
				@Override
				public void onFetchStart() {
					Logger.log(tag, "fetch remote ad");
				}

				@Override
				public void onFetched(FeedAd feedAd) {
					if (feedAd == null) {
						return;
					}
					userNameView.setText(feedAd.getTitle());
					descView.setText(feedAd.getDescription());
					// Interaction type 4 gets the download label; every other type gets the
					// details label.
					if (feedAd.getInteractionType() == 4) {
						detailView.setText("点击下载");
					} else {
						detailView.setText("点击查看详情 >>");

					}
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
							feedAd.getIconUrl(),
							userIcon,
							ImageOptions.getInstance().getUserHeadOptions());

					feedAd.setCanInterruptVideoPlay(true);
					feedAd.registerViewForInteraction(adContainer, buttonViews, textViews, new AdInteractionListener() {
						@Override
						public void onAdClicked(View view, AdBase adObject) {
							Logger.log(tag, "TT onAdClicked");
							// 广告点击
							MobclickAgent.onEvent(context, "video_draw_ad_click");
						}

						@Override
						public void onAdExposed(View view, AdBase adObject) {
							Logger.log(tag, "TT onAdShow");
							MobclickAgent.onEvent(context, "video_draw_ad_show");
						}

						@Override
						public void onAdDismissed(AdBase adObject) {
							Logger.log(tag, "TT onAdDismissed");
						}
					});
					View view = feedAd.getAdView();
					if (view != null) {
						Logger.log(tag, "adView is not null");
						// The container is cleared first so that a rebind does not stack a second
						// ad view.
						adContainer.removeAllViews();
						adContainer.addView(view);
					} else {
						Logger.log(tag, "adView is null");
					}
				}

				@Override
				public void onError() {
					Logger.log(tag, "fetch ad error");
				}
			});
			// Runs right after the fetch is started, not in its callback. The bottom bar sits
			// statusBarHeight plus 20 dp above the bottom edge.
			ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
			bottomParams.bottomMargin = statusBarHeight + CommonUtils.dp2px(20.0f);
        }
    }

	public void setListener(OnVideoPlayListener listener) {
		this.listener = listener;
	}

	public void setShowShare(boolean showShare) {
		showShareButton = showShare;
	}

	public boolean isControlsHidden() {
	    return controlsHidden;
    }

    /**
     * Stores the flag, then refreshes every row with PAYLOAD_PREVIEW so that video holders only
     * swap the button area for the preview layout. Ad rows fall through to a full bind. The
     * listener is told last.
     */
    public void setControlsHidden(boolean controlsHidden) {
	    this.controlsHidden = controlsHidden;
	    notifyItemRangeChanged(0, getItemCount(), PAYLOAD_PREVIEW);
	    if (listener != null) {
	        listener.onControlsToggled(controlsHidden);
        }
    }

	public void setShowMp3Button(boolean showMp3Button) {
	    this.showMp3Button = showMp3Button;
    }

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// A new scroll listener is added each time the adapter is attached.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Running sum of vertical scroll deltas since attach; zero means the list is back at
			// its starting offset.
			int scrollOffset = 0;

			private boolean isNearEnd(int position) {
				// 判断是否临近列表尾，用于增量获取
				return !(ringList == null || ringList.size() == 0)
						&& position >= ringList.size() - 3;
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (layoutManager == null) {
						return;
					}
					// An adapter position that counts ad rows, or -1 (NO_POSITION) when no item is
					// fully visible. It is passed unchanged to onPageSelected.
					int position = layoutManager.findFirstCompletelyVisibleItemPosition();
					if (listener != null) {
						listener.onPageSelected(position);
						// loadMore is reached only when a listener is set, since it calls the
						// listener anyway.
						if (isNearEnd(position)) {
                            loadMore();
                        }
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				scrollOffset += dy;
				// Reports page 0 whenever the summed offset returns to zero. This includes the 0,0
				// callback RecyclerView sends after a layout, so the first page is reported before
				// any scroll settles.
				if (scrollOffset == 0 && listener != null) {
					listener.onPageSelected(0);
				}
				if (listener != null) {
					listener.onScrolled(recyclerView, dx, dy);
				}
			}
		});
	}

	private boolean isSuperUser() {
		if (superUserCache == null) {
			UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
			// A missing user, a logged-out user, or a user without the flag all give false, and
			// that result is cached too.
			superUserCache = info != null && info.isLogin() && info.isSuperUser();
		}
		return superUserCache;
	}

    private void loadMore() {
        if (listener != null) {
            listener.loadMore();
        }
	}

	/**
	 * Position arguments are ringList indices from getVideoPosition, except onPageSelected, which
	 * gets adapter positions that count ad rows.
	 */
	public interface OnVideoPlayListener {

        void onDownloadClick(int position);

        void onLikeClick(int position);

		void onChargeClick(int position);

        void onUnlikeClick(int position);

        void onSetRingClick(int position);

		void onCommentClick(int position);

		void onFollowClick(int position);

		void loadMore();

        void onCallShowClick(View callShowView);

        void onVideoClick(int position);

        void onUserIconClick(int position);

		void onShareClick(int position);

        void onWallpaperClick();

		void onScrolled(RecyclerView recyclerView, int dx, int dy);

		void onPageSelected(int position);

        void onCailingClick();

		void onBackClick();

        void onPreviewClick(int position);

		void onCateChanged(int position, String selectedTag);

		void onNewOrHotChanged(int position, String selectedTag);

        void onRecordVideoClick(int position);

        void onControlsToggled(boolean hidden);
    }

}
