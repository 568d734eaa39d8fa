/*
 * Covers the private folder's six-digit password and moving history items in and out of it. Each
 * test starts with the stored password cleared, so PrivateFolderActivity first asks the user to
 * set one. The user enters the code, confirms it, and on a match gets a success toast and
 * VideoHistoryActivity. Once a password is set, a wrong code toasts, vibrates and starts nothing,
 * while the right one starts the list with isPrivate set to 1. movePrivate drives a row's
 * more-menu on any DownloadFragment, both the main one and the one inside the private list.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.belraria.videodownloader.activity.PrivateFolderActivity;
import com.belraria.videodownloader.activity.VideoHistoryActivity;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Private folder: the 6-digit password and moving items in and out. */
public class PrivateFolderTest extends HistoryTestBase {

    @Before
    public void noPassword() {
        // Clears any password left by another test so that the activity opens in set-up mode.
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_PRIVATE_PASSWORD, "");
    }

    private PrivateFolderActivity open() {
        PrivateFolderActivity act = Robolectric.buildActivity(PrivateFolderActivity.class).setup().get();
        settle(700);
        return act;
    }

    private void type(PrivateFolderActivity act, String pin) {
        for (char c : pin.toCharArray()) {
            // Appends one digit at a time, as typing would; every call in these tests enters a
            // full six-digit code.
            act.et_input.append(String.valueOf(c));
        }
        settle(200);
    }

    private int isPrivate(VideoHistoryModel m) {
        // Reads the stored row rather than the in-memory model, so the result reflects the
        // database update.
        return DbViewModel.sharedInstance().videoHistoryById(m.history_id).is_private;
    }

    /** Opens the row's more-menu and taps "move to / out of private"; returns the label it showed. */
    private String movePrivate(DownloadFragment f) {
        waitFor(() -> f.lv_videos.getChildCount() > 0);
        f.lv_videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        PopupMenuMore menu = f.mAdapterVideoHistrory.mMenuMore;
        // The label is read before the tap because it shows the direction: move in from the main
        // list, move out from the private list.
        String label = ((TextView) menu.mView.findViewById(R.id.tv_move_private)).getText().toString();
        menu.mView.findViewById(R.id.ll_move_to_private).performClick();
        settle(200);
        return label;
    }

    @Test
    public void setUnlockAndMoveItemsInAndOut() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "secret.mp4");
        historyRow();
        movePrivate(main.mDownloadFragment);
        assertEquals(1, isPrivate(m));
        // A row moved to private leaves the main history list.
        assertEquals(0, main.mDownloadFragment.mArrayDatas.size());

        PrivateFolderActivity set = open();
        assertEquals(app.getString(R.string.set_password), set.tv_input_pwd.getText().toString());
        type(set, "123456");
        // The first six digits switch the prompt to the confirm step.
        assertEquals(app.getString(R.string.set_password_again), set.tv_input_pwd.getText().toString());
        type(set, "123456");
        assertEquals(app.getString(R.string.password_set_success), ShadowToast.getTextOfLatestToast());
        // A successful set-up goes straight to the history list.
        assertEquals(VideoHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());

        PrivateFolderActivity unlock = open();
        type(unlock, "654321");
        assertEquals(app.getString(R.string.password_input_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong code vibrates with the pattern 100 ms, 400 ms.
        assertArrayEquals(new long[]{100, 400},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertNull(nextStarted());
        type(unlock, "123456");
        Intent list = nextStarted();
        assertEquals(1, list.getIntExtra("isPrivate", 0));

        // The private list is built from the intent the unlock started, so it shows the private
        // item.
        VideoHistoryActivity folder = Robolectric.buildActivity(VideoHistoryActivity.class, list).setup().get();
        assertEquals(app.getString(R.string.move_out_private), movePrivate(folder.mFragmentDownload));
        // Moving out clears the flag, and the row is public again.
        assertEquals(0, isPrivate(m));
    }

    @Test
    public void setupMismatchStartsOverAndStoresOnlyAHash() throws Exception {
        PrivateFolderActivity set = open();
        type(set, "111111");
        type(set, "222222");
        // A second entry that differs toasts and returns to the first set-up prompt, and nothing
        // is stored.
        assertEquals(app.getString(R.string.password_no_same_2), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.set_password), set.tv_input_pwd.getText().toString());
        assertEquals("", DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_PRIVATE_PASSWORD));
        type(set, "333333");
        type(set, "333333");
        String stored = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_PRIVATE_PASSWORD);
        // The stored value is 32 characters long and does not contain the code itself.
        assertEquals(32, stored.length());
        assertFalse(stored.contains("333333"));
    }
}
