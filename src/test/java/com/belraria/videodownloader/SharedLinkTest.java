/*
 * Sends an Instagram post link to MainActivity as a text share and checks that the home tab puts
 * it in the URL field, resolves it against the test Instagram server and opens the download dialog
 * with the post's video.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belraria.videodownloader.view.DialogDownload;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A link shared to the app (ACTION_SEND text/plain) is checked on the home tab. */
public class SharedLinkTest extends AppTest {
    @Test
    public void sharedLinkIsChecked() throws Exception {
        // Post SHR1 by carol with a single file, 1.mp4, for the server to serve.
        post("SHR1", "carol", "hello #tag", "1.mp4");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/SHR1/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        waitFor(() -> main.mUrlFragment.mDialogDownload != null && main.mUrlFragment.mDialogDownload.isShowing());
        assertEquals("https://www.instagram.com/p/SHR1/", main.mUrlFragment.et_url.getText().toString());
        ListView items = main.mUrlFragment.mDialogDownload.mView.findViewById(R.id.lv_items);
        assertEquals(standin.InstagramServer.MEDIA + "posts/SHR1/1.mp4",
                ((DialogDownload.DownloadItemAdapter) items.getAdapter()).mArrayVideoInfos.get(0).video_url);
        // The log holds one "host path" line per request, so this shows the post page itself was
        // fetched.
        assertTrue(ig.log.contains("www.instagram.com /p/SHR1/"));
    }
}
