// A stand-in for Droppy (com.shehabic.droppy:Droppy), which the build gets from no registry.
// Holds only what the app calls.
package com.shehabic.droppy;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.shehabic.droppy.animations.DroppyAnimation;

/**
 * A drop-down menu anchored to a view, built from a menu resource. The stand-in shows it with the
 * platform's PopupMenu; the offsets and the animation are not applied.
 */
public class DroppyMenuPopup {

    public interface OnDismissCallback {
        void call();
    }

    private final PopupMenu popupMenu;

    private DroppyMenuPopup(Builder builder) {
        popupMenu = new PopupMenu(builder.context, builder.anchor);
        if (builder.menuResId != 0) {
            popupMenu.inflate(builder.menuResId);
        }
        final DroppyClickCallbackInterface onClick = builder.onClick;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (onClick != null) {
                    onClick.call(builder.anchor, item.getItemId());
                }
                return true;
            }
        });
        final OnDismissCallback onDismiss = builder.onDismiss;
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                if (onDismiss != null) {
                    onDismiss.call();
                }
            }
        });
        if (builder.triggerOnAnchorClick) {
            builder.anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
    }

    public void show() {
        popupMenu.show();
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private int menuResId;
        private boolean triggerOnAnchorClick = true;
        private DroppyClickCallbackInterface onClick;
        private OnDismissCallback onDismiss;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder fromMenu(int menuResId) {
            this.menuResId = menuResId;
            return this;
        }

        public Builder triggerOnAnchorClick(boolean trigger) {
            this.triggerOnAnchorClick = trigger;
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder setOnDismissCallback(OnDismissCallback onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        public Builder setPopupAnimation(DroppyAnimation animation) {
            return this;
        }

        public Builder setXOffset(int xOffset) {
            return this;
        }

        public Builder setYOffset(int yOffset) {
            return this;
        }

        public DroppyMenuPopup build() {
            return new DroppyMenuPopup(this);
        }
    }
}
