package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a.f0;
import b.b.b.b_2;
import b.b.f.h_2;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.thirdpackage.customview.WhorlView;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.WebviewFreeLoginNew;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import f.c0;

import h.b.f.d_2;
import app.annotations.a;
import app.annotations.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The "url" extra is null when the screen is opened through navThis(Context), and mszUrl is passed
 * to the free-login webview as it is.
 */
@a(R.layout.activity_story_free_login)
public class StoryFreeLoginActivity extends BaseFragmentActivity {

    public final String TAG = StoryFreeLoginActivity.class.getName();

    @c_2(R.id.et_url)
    public EditText et_url;

    @c_2(R.id.btn_start)
    public Button btn_start;

    @c_2(R.id.gv_data)
    public GridView gv_data;

    @c_2(R.id.tv_user_name)
    public TextView tv_user_name;

    public String mszUrl = "";

    public List<VideoHistoryModel> mArrayDatas = new ArrayList<>();

    public int nLastProgress = 0;

    public String mszStoryId = "";

    public boolean isRegisterRecv = false;

    public String mszOriginUrl = "";

    @c_2(R.id.webview)
    public WebView webview;

    // 供支持webview的免登陆使用
    public WebviewFreeLoginNew mWebviewFree = null;

    public VideoHistoryModel mCurrentVideoHistoryModel ;

    @c_2(R.id.ll_progress_container)
    public LinearLayout ll_progress_container;

    public static void navThis(Context ctx) {
        Intent it = new Intent(ctx, StoryFreeLoginActivity.class);
        ctx.startActivity(it);
    }

    public static void navThis(Context ctx, String szUrl) {
        Intent it = new Intent(ctx, StoryFreeLoginActivity.class);
        it.putExtra("url", szUrl);
        ctx.startActivity(it);
    }


    private void checkUrl(String szUrl) {
        // This only shows a warning and does not stop the caller. It matches the bare host only,
        // so a www URL is also reported.
        if (!szUrl.startsWith("https://instagram.com/stories")) {
            Utility.toastMakeError(mCtx, "非stories地址");
        }
    }

    private void fetchUrl(String szUrl) {
        // get(1) throws IndexOutOfBoundsException when the path has fewer than two segments.
        String szOneName = Uri.parse(szUrl).getPathSegments().get(1);
    }


    @Override
    public void onBaseCreate() {
        ((d_2) f0.R()).c(this);

        mszUrl = mIntent.getStringExtra("url");
    }

    @Override
    public void initControl() {
        btn_start.setOnClickListener((v) -> {

            String szUrl = et_url.getText().toString().replace("https://instagram.com", "https://www.instagram.com");


            // The match is exact and case-sensitive, so http or mixed-case URLs are rejected.
            if (!szUrl.startsWith("https://www.instagram.com/stories")) {
                Utility.toastMakeError(mCtx,"no stories url");
                return;
            }

            mszOriginUrl = szUrl;

            Utility.hiddenInput(mCtx, et_url);

            Uri uri = Uri.parse(szUrl);
            List<String> pathsegments = uri.getPathSegments();

            String szOneName = "";
            // For "/stories/abc/123" the segments are ["stories","abc","123"]: index 1 is the user
            // name and index 2 is the story id. Without a user segment, szOneName stays empty and
            // the site root is loaded. Without an id, mszStoryId keeps its earlier value.
            if (pathsegments.size() > 1) {
                szOneName = pathsegments.get(1);
                setStatusTitle(pathsegments.get(1));
            }
            if (pathsegments.size() > 2) {
                mszStoryId = pathsegments.get(2);
            }

            // The webview stays hidden while the page loads, and the progress dialog covers it.
            webview.setVisibility(View.INVISIBLE);
            webview.loadUrl("https://insta-stories.online/" + szOneName);
            mProgressDlg.showDialog();
        });
    }

    @Override
    public void initData() {
        // JavaScript is enabled before WebviewFreeLoginNew is built and starts loading.
        webview.getSettings().setJavaScriptEnabled(true);

        mWebviewFree = new WebviewFreeLoginNew(mCtx, webview);
        mWebviewFree.loadUrl(mszUrl, ll_progress_container);

        setStatusTitle(mWebviewFree.getUserName());

        WhorlView whorlView = (WhorlView) this.findViewById(R.id.whorlView);
        whorlView.start();
    }


    private void fetchStories(String szUrl) {

        HashMap<String, String> formParams = new HashMap<>();
        formParams.put("getStories", "true");
        formParams.put("userId", "");
        formParams.put("token", "");

        b_2.h_2 builder = new b_2.h_2<>(szUrl);
        builder.a("user-agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Mobile Safari/537.36");
        builder.a("x-csrf-token", "");
        builder.i.putAll(formParams);
        b_2 req = new b_2<>(builder);
        h_2 cb = new h_2() {
            @Override
            public void onError(b.b.d.a error) {
            }

            @Override
            public void onResponse(c0 response, String value) {
            }
        };
        req.g_3 = b.b.b.h_2.STRING;
        req.G = cb;
        b.b.g.c_2.b().a(req);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
