/*
 * Checks how a pasted or typed link is handled before and after fetching. Post, reel and tv links
 * are fetched in their embed form with the query kept, and a post whose page errs is fetched
 * again; a missing post, a non-Instagram link, a private account, a profile link and a login page
 * each end in their own toast or dialog. Failures are reported to the backend as resolveFailUrl
 * with a type, and links already in the history are refused either before or after the fetch.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.belraria.videodownloader.view.DialogDownload;

import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Which link goes where, the retries, the already-downloaded check, and the fetch error codes. */
public class UrlRulesTest extends DownloadAppTest {
    private void waitToast(int resId) {
        String text = app.getString(resId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts exact request lines, so a path and its embed form are told apart.
     */
    private long requests(String path) {
        return ig.log.stream().filter(l -> l.equals("www.instagram.com " + path)).count();
    }

    /**
     * The failure reports the backend received for one URL, in the order received.
     */
    private List<Map<String, String>> reports(String url) {
        return backend.received("resolveFailUrl").stream().filter(p -> url.equals(p.get("url"))).collect(Collectors.toList());
    }

    /**
     * Origin URL of the dialog's first row, the link as it was stored.
     */
    private static String origin(DialogDownload dialog) {
        return ((DialogDownload.DownloadItemAdapter) ((ListView) dialog.mView.findViewById(R.id.lv_items)).getAdapter()).mArrayVideoInfos.get(0).origin_url;
    }

    @Test
    public void postLinksAreFetchedInEmbedForm() throws Exception {
        post("Emb1", "alice", "hi", "1.jpg");
        startMain();
        // The row keeps the link as pasted, while the fetch goes to the embed form with /embed/
        // placed before the query.
        assertEquals("https://www.instagram.com/p/Emb1/?igsh=abc", origin(pasteToDialog("https://www.instagram.com/p/Emb1/?igsh=abc")));
        assertEquals(1, requests("/p/Emb1/embed/?igsh=abc"));
        main.onBackPressed();
        // Without a trailing slash, one is added before embed/.
        pasteToDialog("https://www.instagram.com/reel/Emb1?igsh=abc");
        assertEquals(1, requests("/reel/Emb1/embed/?igsh=abc"));
        main.onBackPressed();
        // an embed link is taken back to its plain form first
        assertEquals("https://www.instagram.com/tv/Emb1/?x=1", origin(pasteToDialog("https://www.instagram.com/tv/Emb1/embed/?x=1")));
        assertEquals(1, requests("/tv/Emb1/embed/?x=1"));
        main.onBackPressed();

        // a post that fails to resolve (its page errs) is fetched again 2 s later in its embed form
        File late = post("Late1", "bob", "late");
        paste("https://www.instagram.com/p/Late1/");
        waitFor(() -> requests("/p/Late1/") == 1);
        // The media is written only after the first page request, so that request fails and the
        // later retry finds the post.
        Files.write(new File(late, "1.jpg").toPath(), bytes("1.jpg", 3000));
        waitFor(() -> main.mUrlFragment.mDialogDownload.isShowing());
        // The retry uses the embed/captioned/ form, and only once.
        assertEquals(1, requests("/p/Late1/embed/captioned/"));
        main.onBackPressed();

        // Download checks the link in the field, whatever the clipboard holds
        post("Typed1", "carl", "typed", "1.jpg");
        main.mUrlFragment.et_url.setText("https://www.instagram.com/p/Typed1/");
        main.mUrlFragment.btn_download.performClick();
        waitFor(() -> main.mUrlFragment.mDialogDownload.isShowing()
                && origin(main.mUrlFragment.mDialogDownload).equals("https://www.instagram.com/p/Typed1/"));
    }

    @Test
    public void missingPostAndUnknownLink() throws Exception {
        startMain();
        paste("https://www.instagram.com/p/Nope1/");
        waitToast(R.string.topic_not_exist);
        // A missing post is requested four times before the toast, and each attempt is reported.
        assertEquals(4, requests("/p/Nope1/"));
        waitFor(() -> reports("https://www.instagram.com/p/Nope1/").size() == 4);
        // The missing post is reported with type "1"; the unrecognised link below gets type "2".
        assertEquals("1", reports("https://www.instagram.com/p/Nope1/").get(0).get("type"));

        paste("https://example.com/p/Nope1/");
        waitToast(R.string.cant_regonized_urladdr);
        waitFor(() -> reports("https://example.com/p/Nope1/").size() == 1);
        assertEquals("2", reports("https://example.com/p/Nope1/").get(0).get("type"));
    }

    @Test
    public void fetchErrorCodes() throws Exception {
        post("Priv1", "eve", "secret", "1.jpg");
        // true marks eve's account private, so her post ends in the private account dialog.
        user("eve", "42", true);
        startMain();
        paste("https://www.instagram.com/p/Priv1/");
        String tips = app.getString(R.string.private_account_tips);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && tips.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        paste("https://www.instagram.com/eve/");
        // A profile link gets its own toast instead of a fetch result.
        waitToast(R.string.profile_link);

        paste("https://www.instagram.com/accounts/login/");
        waitToast(R.string.resolve_fail_tips);
        // The login page does not resolve either and is tried four times, like a missing post.
        assertEquals(4, requests("/accounts/login/"));
    }

    @Test
    public void alreadyDownloadedLinks() throws Exception {
        for (String url : new String[]{"https://www.instagram.com/p/Done1/?igsh=x", "https://www.instagram.com/p/Done2/?b=2"}) {
            VideoHistoryModel m = new VideoHistoryModel();
            m.history_id = url.substring(28, 33);
            m.origin_url = url;
            m.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
            m.create_time = "2024-01-01 00:00:00";
            DbViewModel.sharedInstance().updateVideoHistory(m);
        }
        post("Done2", "fay", "again", "1.jpg");
        startMain();
        // the pasted link is a prefix of a stored one: refused before any request
        paste("https://www.instagram.com/p/Done1/");
        waitToast(R.string.video_has_downloaded);
        // Refused with no request sent at all.
        assertEquals(0, ig.log.size());

        // after the fetch the stored link is matched without its query
        ShadowToast.reset();
        // The query differs from the stored one, so only the link without its query matches, and
        // only once the fetch has happened.
        paste("https://www.instagram.com/p/Done2/?a=1");
        waitToast(R.string.video_has_downloaded);
        assertEquals(1, requests("/p/Done2/embed/?a=1"));
        // The match stops the flow before the download dialog is made.
        assertTrue(main.mUrlFragment.mDialogDownload == null);
    }
}
