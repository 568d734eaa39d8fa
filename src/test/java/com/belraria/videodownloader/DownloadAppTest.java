package com.belraria.videodownloader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belraria.videodownloader.view.DialogDownload;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen with the download pipeline; pastes a link as the user does. */
public abstract class DownloadAppTest extends AppTest {
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Lets what the start posts run before any click.
        settle(300);
        return main;
    }

    /** Copies the link, then Paste and Download on the home tab. */
    protected void paste(String url) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", url));
        // Paste reads the clipboard into the field, and Download resolves it.
        main.mUrlFragment.btn_paste.performClick();
        main.mUrlFragment.btn_download.performClick();
    }

    protected DialogDownload pasteToDialog(String url) {
        paste(url);
        // Returns once the dialog is showing for the resolved link.
        waitFor(() -> main.mUrlFragment.mDialogDownload != null && main.mUrlFragment.mDialogDownload.isShowing());
        return main.mUrlFragment.mDialogDownload;
    }

    /** The history tab, as the user opens it, and the view of its row i. */
    protected View historyRow(int i) {
        ((View) main.mTabHistory.textView.getParent().getParent()).performClick();
        settle(300);
        return main.mDownloadFragment.lv_videos.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static View row(DialogDownload dialog, int i) {
        ListView list = dialog.mView.findViewById(R.id.lv_items);
        // A null convertView builds a fresh row, so the list need not be laid out.
        return list.getAdapter().getView(i, null, list);
    }
}
