package com.soldaren.ui.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;

import app.module.ModuleManager;

import java.util.List;

/**
 * The ring page of the player: the cover (coloured from its palette), the ring's name, floating
 * comments, and the comment list below. Scrolling the comments up pushes the cover away; the
 * player view then shows its small controller instead of its title bar. The owner of the ring can
 * tap the cover to change it.
 */
public class PlayerCoverFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
	private static final int REQUEST_EDIT_COVER = 11;
	private static final int FLOAT_COMMENT_PERIOD_MS = 3000;

	private View rootView;
	private AppBarLayout coverAppBar;
	private ImageView coverImage;
	private TextView ringNameView;
	private TextView artistView;
	private TextView floatCommentView;
	private CommentFragment commentFragment;

	private CoverPaletteLoader paletteLoader;
	private FloatCommentManager floatCommentManager;
	private RepeatingTimer floatCommentTimer;
	private List<String> floatComments;
	private int floatCommentIndex;

	private RingData ringData;
	private int bottomContainerHeight;
	private boolean collapsed;
	private boolean expandComments;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_player_cover, container, false);
		coverAppBar = rootView.findViewById(R.id.coverAppBar);
		coverImage = rootView.findViewById(R.id.coverImage);
		ringNameView = rootView.findViewById(R.id.coverRingName);
		artistView = rootView.findViewById(R.id.coverArtist);
		floatCommentView = rootView.findViewById(R.id.floatComment);
		CheckBox floatToggle = rootView.findViewById(R.id.floatCommentToggle);

		coverAppBar.addOnOffsetChangedListener(this);
		coverImage.setOnClickListener(v -> onCoverClick());
		rootView.setPadding(0, 0, 0, bottomContainerHeight);

		paletteLoader = new CoverPaletteLoader(getContext());
		paletteLoader.setListener(this::onPaletteReady);

		floatCommentManager = new FloatCommentManager();
		floatCommentManager.setListener(new FloatCommentManager.FloatCommentListener() {
			@Override
			public void onCommentsLoaded(@NonNull String rid, List<String> comments) {
				if (ringData != null && rid.equals(ringData.rid)) {
					showFloatComments(comments);
				}
			}

			@Override
			public void onFail() {
				showFloatComments(null);
			}
		});
		floatCommentTimer = new RepeatingTimer(this::showNextFloatComment);
		floatToggle.setChecked(floatCommentManager.isEnabled());
		floatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			floatCommentManager.setEnabled(isChecked);
			if (isChecked) {
				floatCommentManager.loadComments(ringData);
			} else {
				showFloatComments(null);
			}
		});

		Fragment child = getChildFragmentManager().findFragmentById(R.id.commentContainer);
		if (child instanceof CommentFragment) {
			commentFragment = (CommentFragment) child;
		} else {
			commentFragment = new CommentFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.commentContainer, commentFragment).commit();
		}
		if (ringData != null) {
			bindRing();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCommentVisibility();
		if (expandComments) {
			expandComments = false;
			coverAppBar.setExpanded(false, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (commentFragment != null) {
			commentFragment.setHostVisible(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		updateCommentVisibility();
	}

	@Override
	public void onDestroyView() {
		coverAppBar.removeOnOffsetChangedListener(this);
		paletteLoader.clearListener();
		floatCommentManager.release();
		floatCommentTimer.stop();
		super.onDestroyView();
	}

	/** Comments load only while this page is selected and the player is in front. */
	private void updateCommentVisibility() {
		if (commentFragment == null) {
			return;
		}
		deliverRingToComments();
		boolean visible = isResumed() && getUserVisibleHint();
		if (visible) {
			commentFragment.setDataLoadEnabled(true);
		}
		commentFragment.setHostVisible(visible);
	}

	/** Leaves the bottom controls of the player uncovered. */
	public void setBottomContainerHeight(int height) {
		bottomContainerHeight = height;
		if (rootView != null) {
			rootView.setPadding(0, 0, 0, height);
		}
	}

	public void onRingChanged(RingData ringData) {
		if (ringData == null) {
			return;
		}
		boolean sameRing = this.ringData != null && TextUtils.equals(this.ringData.rid, ringData.rid);
		this.ringData = ringData;
		if (rootView != null && !sameRing) {
			bindRing();
		}
		deliverRingToComments();
	}

	/** The comment page takes rings only once its views exist; until then onResume hands it the ring. */
	private void deliverRingToComments() {
		if (commentFragment != null && commentFragment.viewCreated && ringData != null) {
			commentFragment.onRingChanged(ringData);
		}
	}

	/** Scrolls the cover away so the comments fill the page. */
	public void showComments() {
		if (coverAppBar != null && isResumed()) {
			coverAppBar.setExpanded(false, true);
		} else {
			expandComments = true;
		}
	}

	/** Brings the cover back. */
	public void showCover() {
		if (coverAppBar != null) {
			coverAppBar.setExpanded(true, true);
		}
	}

	private void bindRing() {
		ringNameView.setText(ringData.name);
		artistView.setText(ringData.artist);
		loadCover(getCoverUrl(ringData));
		showFloatComments(null);
		floatCommentManager.loadComments(ringData);
	}

	private static String getCoverUrl(RingData ring) {
		return TextUtils.isEmpty(ring.ringCover) ? ring.getVideoCoverUrl() : ring.ringCover;
	}

	private void loadCover(String url) {
		if (TextUtils.isEmpty(url)) {
			coverImage.setImageResource(R.drawable.ic_fix_ring_cover_default);
			setSmallCover(null);
			rootView.setBackgroundResource(R.color.duo_player_background_theme_color_default);
			return;
		}
		int size = CommonUtils.dp2px(220.0F);
		paletteLoader.loadPalette(url, size, size, CommonUtils.dp2px(8.0F));
	}

	private void onPaletteReady(@NonNull CoverPaletteLoader.PaletteResult result) {
		if (rootView == null || ringData == null) {
			return;
		}
		// A late result of an earlier ring is dropped; a cover just picked by the user is a local path.
		if (!TextUtils.equals(result.getSource(), getCoverUrl(ringData)) && !isLocalPath(result.getSource())) {
			return;
		}
		if (result.getBitmap() != null) {
			coverImage.setImageBitmap(result.getBitmap());
		} else {
			coverImage.setImageResource(R.drawable.ic_fix_ring_cover_default);
		}
		setSmallCover(result);
		rootView.setBackgroundColor(result.getDarkMutedColor());
	}

	private static boolean isLocalPath(String source) {
		return source != null && source.startsWith("/");
	}

	private void setSmallCover(CoverPaletteLoader.PaletteResult result) {
		DuoPlayerView host = findHost();
		if (host == null || host.smallCover == null) {
			return;
		}
		if (result != null && result.getBitmap() != null) {
			host.smallCover.setImageBitmap(result.getBitmap());
		} else {
			host.smallCover.setImageResource(R.drawable.ic_fix_ring_cover_default);
		}
	}

	private void onCoverClick() {
		if (ringData == null) {
			return;
		}
		String uid = ModuleManager.getUserInfoManager().getUid();
		if (!TextUtils.isEmpty(uid) && uid.equals(ringData.uid)) {
			RingCoverEditActivity.startForFragment(this, ringData.rid, ringData.name, ringData.ringCover,
					REQUEST_EDIT_COVER);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_COVER && ringData != null) {
			String localPath = RingCoverEditActivity.getLocalPath(ringData.rid, data);
			if (!TextUtils.isEmpty(localPath)) {
				int size = CommonUtils.dp2px(220.0F);
				paletteLoader.loadPalette(localPath, size, size, CommonUtils.dp2px(8.0F));
			}
		}
	}

	private void showFloatComments(List<String> comments) {
		floatComments = comments;
		floatCommentIndex = 0;
		if (comments == null || comments.isEmpty() || !floatCommentManager.isEnabled()) {
			floatCommentTimer.stop();
			floatCommentView.setVisibility(View.INVISIBLE);
		} else {
			floatCommentView.setVisibility(View.VISIBLE);
			floatCommentTimer.start(FLOAT_COMMENT_PERIOD_MS);
		}
	}

	private void showNextFloatComment() {
		if (floatComments == null || floatComments.isEmpty()) {
			return;
		}
		floatCommentView.setText(floatComments.get(floatCommentIndex % floatComments.size()));
		floatCommentIndex++;
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		int range = appBarLayout.getTotalScrollRange();
		boolean nowCollapsed = range > 0 && -verticalOffset >= range;
		if (nowCollapsed == collapsed) {
			return;
		}
		collapsed = nowCollapsed;
		DuoPlayerView host = findHost();
		if (host == null) {
			return;
		}
		host.simpleControllerContainer.setVisibility(collapsed ? View.VISIBLE : View.GONE);
		host.appBar.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
		View ringContainer = host.findViewById(R.id.ringContainer);
		if (ringContainer != null) {
			ringContainer.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Nullable
	private DuoPlayerView findHost() {
		ViewParent parent = rootView == null ? null : rootView.getParent();
		while (parent != null && !(parent instanceof DuoPlayerView)) {
			parent = parent.getParent();
		}
		return (DuoPlayerView) parent;
	}
}
