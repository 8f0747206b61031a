// A stand-in for LikeButton (com.like), which no registry serves. Holds only what the app calls.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
