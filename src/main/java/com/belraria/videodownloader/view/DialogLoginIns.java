/*
 * Hosts a login web page in a dialog and checks each finished page load for a session cookie. Once
 * the cookie for URL_INS_LOGIN holds "sessionid=", onPageFinished does several things, and
 * isFinished keeps them to a single run: it stores the cookie in GlobalSetting and SpUtils, passes
 * it to the callback and to MainActivity, saves it with the user name, broadcasts
 * ACTION_INS_LOGIN_SUCCESS and closes. An asset script, injected once, reports the user name
 * through the "action" JavaScript interface into mszUserName. showDialogView sets the callback,
 * wires the views and clients, clears all cookies and then loads the page.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.io.InputStream;

public class DialogLoginIns extends BaseDialogView {

    /**
     * Receives the Intent built on login, with the cookie under "cookie" and, when mVideoHistory
     * is set, the history under "videoHistory".
     */
    public interface IOnLoginSuccessCallback{
        void onLoginSuccess(Intent intent);
    }
    public final String URL_INS_LOGIN = "https://www.instagram.com/accounts/login/";
    public WebView webview;
    public IOnLoginSuccessCallback mOnLoginSuccessCallback;
    /**
     * Set once a session cookie has been seen, so later page loads skip the success steps.
     */
    public boolean isFinished = false;
    public boolean mIsGetUserInfo = false;
    /**
     * Stays empty until the injected script calls getUserName with a non-empty name.
     */
    public String mszUserName = "";
    /**
     * Guards injectGetUserJs so the script is evaluated at most once per dialog.
     */
    public boolean mIsInjectQueryName = false;

    public ProgressBar pb_progress;

    public DialogLoginIns(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_login_ins,null);
    }

    private void getUserInfoSave(String szCookieIns,String szUserName){
        // The first argument is passed empty; the cookie and the name reported so far are what get
        // stored.
        DbViewModel.sharedInstance().updateCookie("", szUserName,szCookieIns);

    }

    public WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Read on every finished page, because the login completes on a later page than the
            // first.
            String szCookie = Utility.getSafeString(android.webkit.CookieManager.getInstance().getCookie(URL_INS_LOGIN));

            //注入js 获取用户名
            injectGetUserJs();

            // Pages before sign-in lack a session cookie and fall through to the empty check
            // below.
            if (szCookie.contains("sessionid=")){
                if (!isFinished){
                    Intent intent = new Intent();
                    intent.putExtra("cookie",szCookie);
                    VideoHistoryModel videoHistory = mVideoHistory;

                    if (videoHistory != null){
                        intent.putExtra("videoHistory",videoHistory);
                    }
                    GlobalSetting.COOKIE_INS = szCookie;
                    SpUtils.setInsCookie(mCtx,szCookie);
                    if (mOnLoginSuccessCallback != null){
                        mOnLoginSuccessCallback.onLoginSuccess(intent);
                    }
                    getUserInfoSave(szCookie,mszUserName);

                    Intent intent2 = new Intent();
                    intent2.setAction("ACTION_INS_LOGIN_SUCCESS");
                    mCtx.sendBroadcast(intent2);

                    // When hosted by MainActivity, the same Intent is also delivered as an
                    // activity result with request code 256 and RESULT_OK.
                    if (mCtx instanceof MainActivity){
                        ((MainActivity) mCtx).handleActivityResult(256,Activity.RESULT_OK,intent);
                    }

                    dismiss();

                }
                // Set outside the inner check, so every later page that carries the cookie does
                // nothing above.
                isFinished = true;
            }

            // Only a missing or empty cookie is reported; a cookie without a session is not.
            if (Utility.isNullOrEmpty(szCookie)){
                uploadCookieNull();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * cookie为空时上报一次
     */
    private void uploadCookieNull() {
        // The stored flag limits reporting to one successful upload; after that, calls return
        // here.
        if (DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD)){
            return;
        }
        // The upload runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a true result records the flag, so a failed send is tried again on a later
                // empty-cookie page.
                if (DataViewModel.sharedInstance().failedCookie(Utility.getAllBuildInformation())){
                    DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD,DbViewModel.PV_YES);
                }
            }
        }).start();
    }

    /**
     * 注入js 获取用户名
     */
    public void injectGetUserJs() {
        if (mIsInjectQueryName){
            return;
        }
        String text = "";
        if (Utility.isNullOrEmpty("ins_user.js")){
            return;
        }else {
            //文件名称
            try (InputStream inputStream = mCtx.getAssets().open("js/ins_user.js")) {
                // The buffer is sized from available(), taken as the script length.
                int len = inputStream.available();
                //新建一个缓冲区
                byte[] buffer = new byte[len];
                //读据流数据到缓冲区
                inputStream.read(buffer);
                text = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Evaluated with the text read, which is empty if opening the asset threw; the returned
        // value is ignored.
        webview.evaluateJavascript("javascript:" + text, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });

        // Marked after the first attempt whatever its outcome, so later pages do not inject again.
        mIsInjectQueryName = true;
    }

    public WebChromeClient mWebChromeClient = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_progress.setProgress(newProgress);
            // The bar is hidden when a load reports 100 percent.
            if (newProgress == 100){
                pb_progress.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Optional; when set before login it is forwarded in the success Intent.
     */
    public VideoHistoryModel mVideoHistory;

    public void showDialogView(View view,boolean isGetUserInfo, IOnLoginSuccessCallback onLoginSuccessCallback){
        // Stored before the view is built so both are in place before any page can finish.
        this.mIsGetUserInfo = isGetUserInfo;
        this.mOnLoginSuccessCallback = onLoginSuccessCallback;

        super.showDialogView();
        // Nothing is wired if the base could not build the view.
        if (mView == null){
            return;
        }
        setMaxSize();

        // 关闭
        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(v -> dismiss());

        pb_progress = mView.findViewById(R.id.pb_progress);

        webview = mView.findViewById(R.id.webview);

        EditText et_url = mView.findViewById(R.id.et_url);
        et_url.setText(URL_INS_LOGIN.replace("https://",""));

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(mWebChromeClient);

        //允许加载第三方cookie
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webview,true);
        // Clears every cookie before loading, so an earlier session cannot pass the sessionid
        // check before the user signs in; removal is asynchronous and its result is ignored.
        android.webkit.CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });
        webview.loadUrl(URL_INS_LOGIN);

        // Page scripts call this as action.getUserName; a null or empty name leaves the previous
        // value.
        webview.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void getUserName(String userName){
                if (!Utility.isNullOrEmpty(userName)){
                    mszUserName = userName;
                    Log.i("InsLoginWebActivity",userName);
                }
            }
        },"action");
    }


}
