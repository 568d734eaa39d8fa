/*
 * Forwards a click on its view to the holder's img_more through performClick, so whatever click
 * handling img_more has runs instead.
 */
package app.ui.history;

import android.view.View;

import com.belraria.videodownloader.fragment.DownloadFragment;

public final class MoreClickListener implements View.OnClickListener {
    public final DownloadFragment.VideoHistoryAdapter.ViewHolder viewHolder;

    public MoreClickListener(DownloadFragment.VideoHistoryAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        viewHolder.img_more.performClick();
    }
}
