/*
 * Shows a full-screen dialog that loads the given link in a WebviewFreeLoginNew while a WhorlView
 * spins. It offers a login entry only when no cookie is stored. The display is logged with an
 * event chosen by link type before the view is built. Login dismisses the dialog and opens either
 * the in-dialog web login for English or InsLoginWebActivity. Every dismissal unregisters the web
 * helper's receiver.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.thirdpackage.customview.WhorlView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogLoginWithFreeStory extends BaseDialogView {

    /**
     * Replaced on each showDialogView call; the dismiss listener reads it to unregister.
     */
    public WebviewFreeLoginNew mWebviewFree = null;

    public DialogLoginWithFreeStory(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_login_with_free_story,null);
    }

    public void showDialogView(String szUrl){
        FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY");
        //按链接类型统计
        if (Utility.isStoriesUrl(szUrl)) {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY_STORY");
        } else if (Utility.isReelUrl(szUrl)) {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY_REEL");
        } else if (szUrl.contains("instagram.com/tv")) {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY_TV");
        } else if (szUrl.contains("instagram.com/p")) {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY_NORMAL");
        } else {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_DISPLAY_OTHER");
        }

        super.showDialogView();
        if (mView == null){
            return;
        }
        // Touches outside do not close it, so the listed buttons are the intended exits.
        mDlg.setCanceledOnTouchOutside(false);

        //已登录则隐藏登录入口
        LinearLayout ll_login_ins_container = mView.findViewById(R.id.ll_login_ins_container);
        // Any non-empty stored cookie counts as logged in and hides the entry.
        if (!Utility.isNullOrEmpty(SpUtils.getInsCookie(mCtx))) {
            ll_login_ins_container.setVisibility(View.GONE);
        }

        LinearLayout ll_progress_container = mView.findViewById(R.id.ll_progress_container);
        WebView webview = mView.findViewById(R.id.webview);
        mWebviewFree = new WebviewFreeLoginNew(mCtx, webview);
        // The progress container is handed to the helper along with the link.
        mWebviewFree.loadUrl(szUrl, ll_progress_container);

        WhorlView whorlView = mView.findViewById(R.id.whorlView);
        whorlView.start();

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        // The container takes the full display size in pixels.
        ll_container.getLayoutParams().height = mCtx.getResources().getDisplayMetrics().heightPixels;
        ll_container.getLayoutParams().width = mCtx.getResources().getDisplayMetrics().widthPixels;

        //登陆
        Button btn_login = mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "POST_NEWLOGINDLG_LOGIN");
            dismiss();
            if (Utility.isEnLanguageCode()) {
                // English uses the popup login anchored to this dialog's decor view, with no
                // success callback; other languages open the activity.
                ViewUtils.showPopupInsLogin(mCtx, getDlg().getWindow().getDecorView(), true, null);
            } else {
                InsLoginWebActivity.navThis(mCtx, true);
            }
        });

        TextView tv_user_name = mView.findViewById(R.id.tv_user_name);
        // The name is read right after loading starts and is not refreshed here later.
        tv_user_name.setText(mWebviewFree.getUserName());

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            dismiss();
            // The interstitial is shown only if one has already loaded.
            if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
                GoogleAdsUtils.getInstance().showAds();
            }
        });

        // Runs on every dismissal, including those from the buttons above, so the receiver is
        // unregistered once per showing.
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                mWebviewFree.unRegisterRecv();
            }
        });
    }
}
