/*
 * Shows one article's web page inside a WebView. The ArticleModel arrives in the intent extra
 * "article" and is read in onBaseCreate; initControl then closes the screen if the model is
 * missing or loads its url. Links followed in the page stay in the same WebView. Leaving by the
 * back button or the title bar's back action starts MainActivity before the screen finishes.
 */
package com.belraria.videodownloader.activity.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_article_detail)
public class ArticleDetailActivity extends BaseFragmentActivity {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity, such as
     * the adapter's stored context. The model must be Serializable, because it is read back with
     * getSerializableExtra.
     */
    public static void navThis(Context ctx, ArticleModel model) {
        Intent i = new Intent(ctx, ArticleDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("article", model);
        ctx.startActivity(i);
    }

    @ViewInject(R.id.webview)
    public WebView webview;

    public ArticleModel mArticleModel;

    @Override
    public void onBaseCreate() {
        ViewInjector injector = x.view();
        injector.inject(ArticleDetailActivity.this);
        // Stays null when the extra is missing, and initControl checks for that.
        mArticleModel = (ArticleModel) mIntent.getSerializableExtra("article");
    }

    @Override
    public void initControl() {
        if(mArticleModel == null) {
            finish();
            return;
        }
        // Sets a shared GlobalSetting flag to false while an article is open. Nothing in this
        // class sets it back.
        GlobalSetting.isCanShowOpenAds = false;
        setStatusTitle(mArticleModel.title);
        // The model's title is applied first and then replaced with the generic article title when
        // it is null or empty.
        if(Utility.isNullOrEmpty(mArticleModel.title)) {
            setStatusTitle(mCtx.getResources().getString(R.string.article_title));
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Blocks http resources on an https page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webview.setWebChromeClient(new WebChromeClient());
        // Both overloads load the link in this WebView and return true, so no link is handed to an
        // outside browser. The WebResourceRequest form is used on newer API levels and the String
        // form on older ones.
        webview.setWebViewClient(new WebViewClient(){

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(mArticleModel.url);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackClick(View view) {
        // MainActivity is started before the super call finishes this screen, so the user lands on
        // the main screen instead of the previous one.
        navMain();
        super.onBackClick(view);
    }

    @Override
    public void onBackPressed() {
        navMain();
        super.onBackPressed();
    }

    private void navMain() {
        Intent i = new Intent(ArticleDetailActivity.this, MainActivity.class);
        // CLEAR_TOP drops any activities above an existing MainActivity in its task rather than
        // stacking a new copy on top of them.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
