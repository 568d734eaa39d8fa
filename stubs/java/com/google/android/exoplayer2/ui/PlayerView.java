// Stand-in for ExoPlayer 2 (not served here): the player's view; it draws no video, and a touch shows or hides its controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** Views the layout places inside the PlayerView (such as exo_prev, exo_next, exo_progress) go into its controller. */
public class PlayerView extends FrameLayout {
    private final PlayerControlView controller;
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            removeViewAt(1);
            controller.addView(child);
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Ignored here; ExoPlayer's PlayerView passes it to its AspectRatioFrameLayout.
     */
    public void setResizeMode(int resizeMode) {
    }

    public void hideController() {
        controller.hide();
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (controller.isVisible()) controller.hide();
        else controller.show();
        return true;
    }
}
