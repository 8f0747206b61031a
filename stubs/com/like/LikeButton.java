// A stand-in for LikeButton (com.like), which no registry serves. Holds only what the app calls,
// written from its callers: a heart that toggles on a tap and tells its listener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.ringdyd.R;

public class LikeButton extends ImageView {
    private static final int LIKED_COLOR = Color.parseColor("#FF4D6A");
    private static final int UNLIKED_COLOR = Color.parseColor("#9E9E9E");

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.widget_praise_heart);
        setScaleType(ScaleType.CENTER_INSIDE);
        showState();
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (onLikeListener != null) {
                    if (liked) {
                        onLikeListener.liked(LikeButton.this);
                    } else {
                        onLikeListener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener listener) {
        onLikeListener = listener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public boolean isLiked() {
        return liked;
    }

    private void showState() {
        setColorFilter(liked ? LIKED_COLOR : UNLIKED_COLOR, PorterDuff.Mode.SRC_IN);
    }
}
