/*
 * Tests the article screens against the local backend: paging the list, opening a detail page,
 * retrying a failed load-more, and the toast when the backend is down. The backend is static and
 * shared by the class, so each test first empties its articles and then adds its own. Tests that
 * close the server start a new one in finally, so later tests and the class-level close still find
 * one running.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belraria.videodownloader.activity.article.ArticleActivity;
import com.belraria.videodownloader.activity.article.ArticleDetailActivity;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.BackendServer;

public class ArticlesTest extends AppTest {
    /**
     * Without this, articles added by one test would still be served in the next.
     */
    @Before
    public void noArticles() {
        backend.articles.clear();
    }

    @Test
    public void listsPageByPageAndOpensDetail() throws Exception {
        // With ten per page, as the first wait shows, twelve articles give a second page of two:
        // the list grows 10 to 12 and index 10 is "Title 11".
        for (int i = 1; i <= 12; i++) {
            backend.addArticle("a" + i, "Title " + i, "Body " + i);
        }
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails, or later tests would run under Arabic.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar")); // its own digits, where a format follows the locale
        try {
            listPageByPage();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void listPageByPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.img_article.performClick();
        // The click may start other activities first; started intents are skipped until
        // ArticleActivity's. If none comes, getNextStartedActivity returns null and the loop fails
        // on it.
        Intent open = shadowOf(app).getNextStartedActivity();
        while (!ArticleActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        waitFor(() -> list.mArrayDatas.size() == 10);
        // Asks for the second page; settle runs the load's delayed main-looper work before the
        // wait checks the size.
        list.refreshLayout.autoLoadMore();
        settle(1500);
        waitFor(() -> list.mArrayDatas.size() == 12);
        assertEquals("Title 11", list.mArrayDatas.get(10).title);

        // Row position 1 is the second article, so the detail must get "Title 2" and articleId a2.
        list.lv_articles.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        ArticleModel article = (ArticleModel) next.getSerializableExtra("article");
        assertEquals("Title 2", article.title);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
        WebView web = detail.findViewById(R.id.webview);
        assertEquals(backend.baseUrl() + "article/pageArticleDetail?articleId=a2", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        for (int i = 1; i <= 12; i++) {
            backend.addArticle("a" + i, "Title " + i, "Body " + i);
        }
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        waitFor(() -> list.mArrayDatas.size() == 10);
        // Copied before closing, because the server started later is a new one and the articles
        // are added to it again.
        List<Map<String, String>> articles = List.copyOf(backend.articles);
        // With the server down, the load-more request fails and only a toast is expected.
        backend.close();
        try {
            list.refreshLayout.autoLoadMore();
            settle(1500);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restarted in finally so a failed wait does not leave the shared server closed for
            // the remaining tests.
            backend = BackendServer.start();
        }
        backend.articles.addAll(articles);
        // The retry must fetch the page that failed: reaching 12 with "Title 11" at index 10 shows
        // no page was skipped.
        list.refreshLayout.autoLoadMore();
        settle(1500);
        waitFor(() -> list.mArrayDatas.size() == 12);
        assertEquals("Title 11", list.mArrayDatas.get(10).title);
    }

    @Test
    public void backendDownShowsErrorToast() throws Exception {
        // Closed before the activity is built, so its very first load fails.
        backend.close();
        try {
            Robolectric.buildActivity(ArticleActivity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(DataViewModel.sharedInstance().ERROR_MSG, ShadowToast.getTextOfLatestToast());
            // Also checks the message is not empty, so the equality above cannot pass on an empty
            // toast.
            assertTrue(DataViewModel.sharedInstance().ERROR_MSG.length() > 0);
        } finally {
            backend = BackendServer.start();
        }
    }
}
