/*
 * Hosts an embedded browser for the Facebook mobile site and turns its inline videos and post
 * images into download actions. The WebView client runs injected JavaScript on each resource load
 * and each page finish, so that tapping a video calls the "FBDownloader" bridge, which opens the
 * download dialog on the UI thread. A long-press on a link asks the page to send its HTML to the
 * "FBDownloadSource" bridge, which parses it into mJsoup, and remembers the link in mszClickedUrl.
 * Choosing the menu item then scans that parsed page for the matching post and passes its images
 * to the activity. Session cookies are copied to a global setting on every page start and finish.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jsoup.Jsoup;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebParentLayout;
import com.just.agentweb.WebViewClient;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogFacebookDownload;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_facebook)
public class FacebookFragment extends BaseFragment {
    /**
     * Views below are bound by the xUtils injection done in setView, so they are null until that
     * has run.
     */
    @ViewInject(R.id.pb_progress)
    public ProgressBar pb_progress;
    @ViewInject(R.id.ll_back)
    public LinearLayout ll_back;
    @ViewInject(R.id.ll_forward)
    public LinearLayout ll_forward;
    @ViewInject(R.id.ll_refresh)
    public LinearLayout ll_refresh;
    @ViewInject(R.id.ll_home)
    public LinearLayout ll_home;
    @ViewInject(R.id.btn_browse_facebook)
    public Button btn_browse_facebook;
    @ViewInject(R.id.ll_facebook_guider)
    public LinearLayout ll_facebook_guider;
    @ViewInject(R.id.btn_open_ins)
    public Button btn_open_ins;

    /**
     * Static, so a URL set through setInitUrl is shared by every instance and used for the first
     * load, the home button and the cookie lookup.
     */
    public static String URL_FACEBOOK = "https://m.facebook.com";

    public AgentWeb mAgentWeb;
    public WebView web;
    /**
     * Written on the JavaScript bridge thread by showSource and read on the UI thread, hence
     * volatile; onContextItemSelected resets it to null after a background parse.
     */
    public volatile Document mJsoup;
    public volatile String mszHtmlSource;
    /**
     * Decoded href of the last long-pressed link; its "_ft_" query value selects which article
     * analysisHtmlImage reads.
     */
    public String mszClickedUrl;

    @Override
    public String getTitle() {
        return MyApplication.getContext().getResources().getString(R.string.browse);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View root) {
        initAgentWeb();

        // Steps one entry back in the WebView history, the same as goBack.
        ll_back.setOnClickListener(v -> {
            web.goBackOrForward(-1);
        });
        ll_forward.setOnClickListener(v -> web.goForward());
        ll_refresh.setOnClickListener(v -> web.reload());
        ll_home.setOnClickListener(v -> {
            web.loadUrl(URL_FACEBOOK);
        });

        btn_browse_facebook.setOnClickListener(v -> {
            ll_facebook_guider.setVisibility(View.GONE);
            SpUtils.setBrowseFbClicked();
        });
        btn_open_ins.setOnClickListener(v -> {
            ViewUtils.openFacebook(mCtx);
        });

        // Keeps the guide hidden once the user has dismissed it, because the flag is stored
        // through SpUtils and survives restarts.
        if (SpUtils.getBrowseFbClicked()) {
            ll_facebook_guider.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the views are injected, since the guide view is the null check;
     * otherwise it also marks the guide as dismissed so it stays hidden.
     */
    public void navUrl(String szUrl) {
        if (ll_facebook_guider != null) {
            ll_facebook_guider.setVisibility(View.GONE);
            SpUtils.setBrowseFbClicked();
            web.loadUrl(szUrl);
        }
    }

    @Override
    public void onResume() {
        // The WebView is paused, resumed and destroyed together with the fragment so its timers
        // and media follow the fragment lifecycle.
        web.onResume();
        super.onResume();
    }


    @Override
    public void onPause() {
        web.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        web.destroy();
        super.onDestroyView();
    }

    @Override
    public void initData(View root) {

    }

    public final String TAG = "FacebookFragment";

    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        // Runs for each resource the page loads, so posts added later by scrolling also get
        // rewired; removing data-sigil from a div makes each one rewritten only once. For every
        // div whose sigil contains inlineVideo, its data-store JSON gives src and videoID, which
        // are put into an onClick calling FBDownloader.processVideo. The function is also assigned
        // to window.onload.
        @Override
        public void onLoadResource(WebView view, String url) {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:window.prepareVideo = function() { ");
            sb.append("var el = document.querySelectorAll('div[data-sigil]');");
            sb.append("for(var i=0;i<el.length; i++)");
            sb.append("{");
            sb.append("var sigil = el[i].dataset.sigil;");
            sb.append("if(sigil.indexOf('inlineVideo') > -1){");
            sb.append("delete el[i].dataset.sigil;");
            sb.append("console.log(i);");
            sb.append("var szData = el[i].dataset.store;");
            sb.append("console.log(szData);");
            sb.append("var jsonData = JSON.parse(szData);");
            sb.append("el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');");
            sb.append("}");
            sb.append("}");
            sb.append("}; prepareVideo();");
            view.loadUrl(sb.toString());
            view.loadUrl("javascript:void(window.onload=prepareVideo);");
            Log.i("Face", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cookies for the current home URL are kept in GlobalSetting so other code can send
            // the logged-in session with its requests.
            String cookies = Utility.getSafeString(CookieManager.getInstance().getCookie(URL_FACEBOOK));
            GlobalSetting.COOKIE_FACEBOOK = cookies;

            // Same rewrite as in onLoadResource. Elements already handled there have lost their
            // sigil and are skipped here.
            view.loadUrl("javascript:(function() { " +
                    "var el = document.querySelectorAll('div[data-sigil]');" +
                    "for(var i=0;i<el.length; i++)" +
                    "{" +
                    "var sigil = el[i].dataset.sigil;" +
                    "if(sigil.indexOf('inlineVideo') > -1){" +
                    "delete el[i].dataset.sigil;" +
                    "var jsonData = JSON.parse(el[i].dataset.store);" +
                    "el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                    "}" +
                    "}" +
                    "})()");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String cookies = Utility.getSafeString(CookieManager.getInstance().getCookie(URL_FACEBOOK));
            GlobalSetting.COOKIE_FACEBOOK = cookies;
        }
    };

    public WebChromeClient mWebChromeClient = new WebChromeClient() {

        // The bar is hidden from 99 up and shown below it; above 20 the AgentWeb parent layout is
        // told to show the main frame.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG, newProgress + "");
            if (newProgress >= 99) {
                pb_progress.setVisibility(View.GONE);
            } else {
                pb_progress.setVisibility(View.VISIBLE);
            }
            if (newProgress > 20) {
                ((WebParentLayout) mAgentWeb.getWebCreator().getWebParentLayout()).provide().onShowMainFrame();
            }
            pb_progress.setProgress(newProgress);
        }
    };

    /**
     * Builds the AgentWeb inside ll_web_container, wires both clients and starts loading
     * URL_FACEBOOK, which is why setInitUrl only changes the first page when called before this
     * runs. The context menu is registered on the WebView so long-presses reach
     * onCreateContextMenu.
     */
    private void initAgentWeb() {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((LinearLayout) view.findViewById(R.id.ll_web_container), -1, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(0, 0)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(URL_FACEBOOK);

        web = mAgentWeb.getWebCreator().getWebView();
        registerForContextMenu(web);
        // JavaScript interface methods are called on a background thread, so the dialog is posted
        // to the UI thread.
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void processVideo(
                    final String szUrl,
                    final String szId) {

                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFacebookDownload.showDialog(mCtx, szUrl, szId, null);
                    }
                });

            }
        }, "FBDownloader");

        web.addJavascriptInterface(new Object() {
            // Receives the full page HTML requested by onCreateContextMenu and keeps both the raw
            // text and its parsed form.
            @JavascriptInterface
            public void showSource(String html) {
                mszHtmlSource = html;
                mJsoup = Jsoup.parse(html);
            }
        }, "FBDownloadSource");

        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(final String szSource) {

                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.toastMakeSuccess(mCtx, szSource);
                    }
                });

            }
        }, "imagelistener");
    }


    /**
     * Only updates the static URL; a page already loaded is not changed.
     */
    public void setInitUrl(String szUrl) {
        URL_FACEBOOK = szUrl;
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The HTML arrives later and asynchronously through showSource, so mJsoup may still be
        // null when a menu item is chosen.
        web.loadUrl("javascript:FBDownloadSource.showSource(document.documentElement.outerHTML);");

        final WebView.HitTestResult hitTestResult = web.getHitTestResult();
        Log.i("TestType", hitTestResult.getType() + "");
        // The download menu is offered only for links; other long-press targets leave the menu
        // unchanged.
        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            mszClickedUrl = Uri.decode(hitTestResult.getExtra());
            MenuInflater menuInflater = ((Activity) mCtx).getMenuInflater();
            menuInflater.inflate(R.menu.menu_longpress_fb, menu);
        }

    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // When the page HTML has not been parsed yet, the stored source is parsed off the UI
        // thread behind a progress dialog and the item is handled afterwards. mJsoup is cleared
        // there so the next long-press works from fresh source.
        if (mJsoup == null) {
            mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
                @Override
                public Object doInBackground(String... strings) {
                    //extract html
                    mJsoup = Jsoup.parse(Utility.getSafeString(mszHtmlSource));
                    return null;
                }

                @Override
                public void onMainExecute(Object o) {
                    handleMenuClicked(item.getItemId());
                    mJsoup = null;
                }
            });
        } else {
            handleMenuClicked(item.getItemId());
        }
        return super.onContextItemSelected(item);
    }

    private void handleMenuClicked(int nMenuId) {
        // The page is scanned whatever item was chosen, but only menu_download hands the result to
        // MainActivity.
        ArrayList<VideoHistoryModel> mList = analysisHtmlImage();
        if (nMenuId == R.id.menu_download) {
            ((MainActivity) mCtx).navDownload(mList);
        }
    }

    /**
     * Picks the article whose data-store linkdata is a prefix of the clicked link's "_ft_" value.
     * From it, the header gives the profile picture and the h3 user name. A div tagged tn "*s"
     * gives the title from its first paragraph, and each i element inside a div tagged tn "E"
     * becomes one image item. Articles with a missing or non-JSON data-store throw JSONException
     * and are skipped.
     */
    private ArrayList<VideoHistoryModel> analysisHtmlImage() {

        ArrayList<VideoHistoryModel> mList = new ArrayList<VideoHistoryModel>();

        String szDataParam = getUrlParamValueByName(mszClickedUrl, "_ft_");

        ArrayList<Element> arrays = mJsoup.getElementsByTag("article");
        for (int i = 0; i < arrays.size(); i++) {
            Element html1 = arrays.get(i);
            String szData = html1.attributes().get("data-store");
            try {
                JSONObject jsonObject = new JSONObject(szData);
                String linkdata = jsonObject.optString("linkdata");
                // Example: "_ft_" value "abc123..." matches an article whose linkdata is "abc"; an
                // empty linkdata never matches.
                if (Utility.isNullOrEmpty(linkdata) || !szDataParam.startsWith(linkdata)) {
                    continue;
                }
                //fetch author profile pic
                ArrayList<Element> arrayProfiles = html1.getElementsByTag("header");
                if (arrayProfiles.size() <= 0) {
                    continue;
                }
                String szProfilePic = "";
                Elements collect = arrayProfiles.get(0).getElementsByClass("img _1-yc profpic");
                if (collect.size() > 0) {
                    String szStyle = collect.first().attr("style");
                    szProfilePic = imgUrlFromStyle(szStyle);
                }

                String szUserName1 = "";
                Elements collect2 = arrayProfiles.get(0).getElementsByTag("h3");
                if (collect2.size() > 0) {
                    szUserName1 = collect2.first().text();
                }

                String szTitle1 = "";
                ArrayList<Element> arrayList = html1.getElementsByTag("div");
                // title text and inline images of the post
                for (Element divItems : arrayList) {
                    String data_ft1 = divItems.attributes().get("data-ft");
                    String data_gt1 = divItems.attributes().get("data-gt");
                    if (data_ft1.equals("{\"tn\":\"*s\"}") || data_gt1.equals("{\"tn\":\"*s\"}")) {
                        ArrayList<Element> arrayList1 = divItems.getElementsByTag("p");
                        if (arrayList1.size() > 0) {
                            szTitle1 = arrayList1.get(0).text();
                        }
                    } else if (data_ft1.equals("{\"tn\":\"E\"}") || data_gt1.equals("{\"tn\":\"E\"}")) {
                        ArrayList<Element> arrayPics = divItems.getElementsByTag("i");
                        for (Element divItem : arrayPics) {
                            String szStyle = divItem.attr("style");
                            String szImgUrl = imgUrlFromStyle(szStyle);

                            VideoHistoryModel model = new VideoHistoryModel();
                            model.user_profile_url = szProfilePic;
                            model.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                            model.origin_url = "";
                            model.user_name = szUserName1;
                            model.title = szTitle1;
                            model.thumb_url = szImgUrl;
                            model.video_url = szImgUrl;
                            mList.add(model);
                        }
                    }
                }

                // mList holds items from every matched article so far, so this fallback runs only
                // while nothing has been collected.
                if (mList.size() == 0) {
                    // no inline images found, fall back to the _1-sh image of the post
                    VideoHistoryModel model = new VideoHistoryModel();
                    model.user_profile_url = szProfilePic;
                    model.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                    model.origin_url = "";
                    model.user_name = szUserName1;

                    for (Element divItems : arrayList) {
                        String data_ft = divItems.attributes().get("data-ft");
                        String data_gt = divItems.attributes().get("data-gt");

                        if (data_ft.equals("{\"tn\":\"*s\"}") || data_gt.equals("{\"tn\":\"*s\"}")) {

                            Elements collectImg = divItems.getElementsByClass("_1-sh");
                            if (collectImg.size() > 0) {
                                String szStyle = collectImg.first().attr("style");
                                // The same URL is used as both thumbnail and media URL. The model
                                // is added once, for the first div where a URL was found.
                                model.video_url = model.thumb_url = imgUrlFromStyle(szStyle);
                            }
                            if (Utility.isNullOrEmpty(szTitle1)) {
                                Elements collectTitle = divItems.getElementsByClass("_1-sk");
                                if (collectTitle.size() > 0) {
                                    szTitle1 = collectTitle.first().text();
                                }
                            }

                            model.title = szTitle1;
                            if (!Utility.isNullOrEmpty(model.video_url)) {
                                mList.add(model);
                                break;
                            }
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mList;
    }

    /**
     * Takes the text between the first "url(" and the next ")", turns the CSS escapes for ":", "="
     * and "&" back into characters and drops quotes. Example: "x:url('a\3d 1\26 b\3d 2')" gives
     * "a=1&b=2". A style with no "url(" or with "url(" at index 0 gives "".
     */
    private String imgUrlFromStyle(String szStyle) {
        int pos = szStyle.indexOf("url(");
        String szImgUrl = "";
        if (pos > 0) {
            int posEnd = szStyle.indexOf(")", pos);
            if (posEnd > 0) {
                String szImgStyle = szStyle.substring(pos + 4, posEnd);
                szImgUrl = szImgStyle.replace("\\3a ", ":")
                        .replace("\\3d ", "=")
                        .replace("\\26 ", "&")
                        .replace("'", "")
                ;
            }
        }
        return szImgUrl;
    }

    /**
     * Example: "p?a=1&_ft_=xyz" splits into "a=1" and "_ft_=xyz" and returns "xyz". Without "?"
     * the whole URL is split, the first parameter containing the name anywhere wins, and no match
     * gives "".
     */
    private String getUrlParamValueByName(String szUrl, String szParamName) {
        int pos = szUrl.indexOf("?");
        String szSubUrl = szUrl.substring(pos + 1);
        String[] params = szSubUrl.split("&");
        for (String szParam : params) {
            if (szParam.contains(szParamName)) {
                String szParamValue = szParam.replace(szParamName + "=", "");
                return szParamValue;
            }
        }
        return "";
    }


    /**
     * The handler goes on the second child node of each div[data-index] in an article, plus every
     * div whose data-store holds an object id; openImage only shows the element's innerHTML in a
     * toast.
     */
    private void addImageClickListner(WebView webView) {
        // Injects JavaScript that reports clicks on post images to the "imagelistener" interface

        StringBuilder javascript = new StringBuilder();
        javascript.append("javascript:(function(){");
        javascript.append("var objs = document.getElementsByTagName(\"article\");");
        javascript.append("for(var i=0;i<objs.length;i++){");
        javascript.append("var arrayDivItems = objs[i].querySelectorAll(\"div[data-index]\");");
        javascript.append("for(var j=0;j<arrayDivItems.length;j++){");
        javascript.append(
                "arrayDivItems[j].childNodes[1].onclick = function () {");
        javascript.append("imagelistener.openImage(this.innerHTML);"
                + "}");
        javascript.append("}");
        javascript.append("arrayDivItems = document.querySelectorAll(\"div[data-store]\");");
        javascript.append("for(var j=0;j<arrayDivItems.length;j++){");
        javascript.append("if(arrayDivItems[j].dataset.store.indexof('{\"object_id') < 0)continue;");
        javascript.append(
                "arrayDivItems[j].onclick = function () {");
        javascript.append("imagelistener.openImage(this.innerHTML);"
                + "}");
        javascript.append("}");
        javascript.append("}");
        javascript.append("})()");

        webView.loadUrl(javascript.toString());
    }

}
