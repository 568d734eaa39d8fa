package com.belraria.videodownloader;

import com.belraria.videodownloader.view.PopupHomeMore;

/**
 * Popup callback bound to the activity.
 */
public class MainActivity$12 implements PopupHomeMore.IPopupHomeMoreCallback {
    public final MainActivity mainActivity;

    public MainActivity$12(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Ignores the click; nothing is added.
     */
    @Override
    public void onAddBookmarkClicked() {
    }
}
