// Stand-in for ExoPlayer 2 (not served here): the controller overlay of PlayerView; it holds the views the layout puts in the PlayerView.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows or hides itself and tells its listener of each real change; unlike ExoPlayer's controller,
 * it never hides after a timeout.
 */
public class PlayerControlView extends FrameLayout {
    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    void show() {
        changeVisibility(VISIBLE);
    }

    void hide() {
        changeVisibility(GONE);
    }

    private void changeVisibility(int visibility) {
        if (getVisibility() == visibility) return;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }
}
