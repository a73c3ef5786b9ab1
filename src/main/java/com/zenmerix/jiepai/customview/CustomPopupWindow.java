/*
 * Builds a PopupWindow from a Builder: the caller sets the content view, then adds click listeners
 * found by id inside it, then chooses the size and focus. build() reads the Builder's fields only
 * at that point, so each setter has to run before it.
 */
package com.zenmerix.jiepai.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built around one view, with click listeners on the views inside it.
 */
public class CustomPopupWindow extends PopupWindow {

    private CustomPopupWindow(Builder builder) {
        // A full-screen popup matches its parent in both width and height; otherwise it wraps its
        // content.
        super(builder.view,
                builder.isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.isFocusable);
        // A translucent black background dims what lies behind the popup, and with outside touch
        // on, a touch outside the content dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7F000000")));
        setOutsideTouchable(true);
    }

    public static class Builder {
        private View view;
        private boolean isFullScreen;
        private boolean isFocusable;

        public Builder(Context context) {
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder isFullScreen(boolean isFullScreen) {
            this.isFullScreen = isFullScreen;
            return this;
        }

        public Builder isFocusable(boolean isFocusable) {
            this.isFocusable = isFocusable;
            return this;
        }

        /**
         * The view must be set first: the id is looked up in it.
         */
        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        /**
         * A popup built without a view has no content to show.
         */
        public CustomPopupWindow build() {
            return new CustomPopupWindow(this);
        }
    }
}
