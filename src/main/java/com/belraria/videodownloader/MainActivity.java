/*
 * Builds the home screen's tabs and links UrlFragment, DownloadFragment and StoryFragment to one
 * another, so a link checked on one tab can be downloaded and listed on the history tab. Shared
 * links, notification params and push extras from the launch intent or a later one all go through
 * handleIntent, and activity results are passed on to every fragment. A receiver registered in
 * initControl and removed in onDestroy turns download, caption, ad and reward broadcasts into
 * calls on those fragments. initData counts launches, starts the services and ad loaders, and
 * starts a thread that fetches articles, house ads and update info. It runs after initControl,
 * because handleIntent needs the tabs and fragments to exist already.
 */
package com.belraria.videodownloader;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.activity.PrivateFolderActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.activity.article.ArticleActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.fragment.FacebookFragment;
import com.belraria.videodownloader.fragment.InsFragment;
import com.belraria.videodownloader.fragment.SettingFragment;
import com.belraria.videodownloader.fragment.StoryFragment;
import com.belraria.videodownloader.fragment.UrlFragment;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.thirdpackage.customview.TabLinearLayout;
import com.belraria.videodownloader.utils.FetchVideoUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.view.DialogExit;
import com.belraria.videodownloader.view.MenuView;
import com.belraria.videodownloader.view.PopupHomeMore;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.ConstValue;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.PackageConfigModel;
import com.belraria.videodownloader.vo.PushExtraParamsModel;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;
import com.belraria.videodownloader.vo.UpdateInfoModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tabbed home screen: fragments in fl_container, the bottom TabLinearLayout, the side menu
 * (MenuView in ll_menu over fl_menu), the download dialog, and the broadcasts and results meant
 * for its fragments.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tab_layout)
    public TabLinearLayout tab_layout;
    @ViewInject(R.id.img_menu)
    public ImageView img_menu;
    @ViewInject(R.id.img_menu_dot)
    public View img_menu_dot;
    @ViewInject(R.id.img_private)
    public ImageView img_private;
    @ViewInject(R.id.img_article)
    public ImageView img_article;
    @ViewInject(R.id.img_more)
    public ImageView img_more;
    @ViewInject(R.id.view_red_dot)
    public View view_red_dot;
    @ViewInject(R.id.fl_menu)
    public FrameLayout fl_menu;
    @ViewInject(R.id.ll_menu)
    public LinearLayout ll_menu;

    /**
     * Created in initControl and kept for the activity's whole life, because tabs, dialogs and the
     * receiver all call into them.
     */
    public UrlFragment mUrlFragment;
    public DownloadFragment mDownloadFragment;
    public StoryFragment mStoryFragment;
    /**
     * Created lazily by browseFragment and then reused; either one stays null until its downloader
     * type is first chosen.
     */
    public InsFragment mInsFragment;
    public FacebookFragment mFacebookFragment;
    /**
     * Kept so a click can be matched to the history tab, and so the browse tab can get a different
     * fragment when the downloader is switched.
     */
    public TabLinearLayout.TabItem mTabBrowse, mTabHistory;
    /** The backend's house ads for the exit dialog, by sort; set by the start-up thread. */
    private volatile ArrayList<SelfAdsInfoModel> mArraySelfAdsInfos = new ArrayList<>();
    public MenuView mMenuView;

    public static void navThis(Context ctx) {
        ctx.startActivity(new Intent(ctx, MainActivity.class));
    }

    @Override
    public void onBaseCreate() {
        // Binds the @ViewInject fields and sets the @ContentView layout; the base class calls this
        // before initControl, which uses those views.
        x.view().inject(this);
    }

    @Override
    public void initControl() {
        mUrlFragment = new UrlFragment();
        mDownloadFragment = new DownloadFragment();
        mStoryFragment = new StoryFragment();
        // Each fragment gets a reference to the ones it hands links or downloads to, before any
        // view is created.
        mUrlFragment.setDownloadFragment(mDownloadFragment);
        mDownloadFragment.setUrlFragment(mUrlFragment);
        mStoryFragment.setUrlFragment(mUrlFragment);

        // Tab fragments are placed in fl_container through the support fragment manager.
        tab_layout.setInitData(getSupportFragmentManager(), R.id.fl_container);
        tab_layout.setTabBarCallback(new TabLinearLayout.ITabBarCallback() {
            @Override
            public void onItemClicked(TabLinearLayout.TabItem tabItem) {
            }

            @Override
            public void onItemClickedCustom(TabLinearLayout.TabItem tabItem) {
                // Selection is done here; onItemClicked is left empty. Opening the history tab may
                // show a full-screen ad.
                tab_layout.setBottomSelected(tabItem);
                if (tabItem == mTabHistory) {
                    mDownloadFragment.showFullScreenAds();
                } else if (tabItem.baseFragment == mUrlFragment) {
                    mUrlFragment.onTabBarSelected();
                }
            }
        });
        // Tabs: download, browse (Instagram or Facebook, after the side menu's downloader switch),
        // story and history; outside p9 also settings, which p9 opens from PopupHomeMore as
        // P9SettingActivity.
        addTab(mUrlFragment, R.mipmap.tab_download_normal, R.mipmap.tab_download_pressed);
        // Which fragment the browse tab gets depends on the stored download type when the screen
        // starts.
        mTabBrowse = addTab(browseFragment(), R.mipmap.tab_browse_normal, R.mipmap.tab_browse_pressed);
        addTab(mStoryFragment, R.mipmap.tab_story_normal, R.mipmap.tab_story_pressed);
        mTabHistory = addTab(mDownloadFragment, R.mipmap.tab_history_normal, R.mipmap.tab_history_pressed);
        if (PackageConfigUtils.isPackage9()) {
            img_more.setVisibility(View.VISIBLE);
            img_more.setOnClickListener(v -> new PopupHomeMore(mCtx).showDialogView(v, new PopupHomeMoreCallback(this)));
        } else {
            img_more.setVisibility(View.GONE);
            // SettingFragment gives no title; the tab takes the menu's word for it.
            addTab(new SettingFragment(), R.mipmap.tab_setting_normal, R.mipmap.tab_setting_pressed).textView.setText(R.string.menu_settings);
        }
        // The history tab is added at once: it binds DownloadService and takes the downloads.
        // Each step is run now so the next tab change sees the fragments it must hide.
        tab_layout.addFragment(tab_layout.getSelectIndex(mTabHistory));
        getSupportFragmentManager().executePendingTransactions();
        // The download tab, index 0, is the one shown first.
        tab_layout.setSelectIndex(0);
        getSupportFragmentManager().executePendingTransactions();

        // MenuView fills ll_menu; fl_menu is the overlay that shows or hides it.
        mMenuView = new MenuView(mCtx, ll_menu);
        mMenuView.init(new MenuView.IMenuItemOnClickedCallback() {
            @Override
            public void onItemClicked(MenuView.MENU_TYPE menuType) {
                // The overlay is closed before the chosen action runs.
                fl_menu.setVisibility(View.GONE);
                switch (menuType) {
                    case MT_HOW_TO_USE:
                        tab_layout.setSelectIndex(0);
                        mUrlFragment.showHowToUse(true);
                        break;
                    case MT_SWITCH_FB:
                        SpUtils.setDownloadType(SpUtils.DOWNLOAD_TYPE_FACEBOOK);
                        // This is the callback's own onChangedDownloader below, which swaps the
                        // browse tab to the newly stored type.
                        onChangedDownloader();
                        break;
                    case MT_SWITCH_INS:
                        SpUtils.setDownloadType(SpUtils.DOWNLOAD_TYPE_INS_1);
                        onChangedDownloader();
                        break;
                    case MT_REMOVE_ADS:
                        // Only p3 runs billing; elsewhere a rewarded ad stands in.
                        if (PackageConfigUtils.isPackage3()) {
                            ViewUtils.showVip(mCtx);
                        } else {
                            ViewUtils.showRewardTips(mCtx);
                        }
                        break;
                    case MT_EXIT_INS:
                        // Logging out clears the stored Instagram cookie and its copy in memory,
                        // then every WebView cookie, before the menu, stories and the Instagram
                        // page (if one was created) are refreshed.
                        SpUtils.setInsCookie(mCtx, "");
                        GlobalSetting.COOKIE_INS = "";
                        CookieManager.getInstance().removeAllCookies(null);
                        Utility.toastMakeError(mCtx, getString(R.string.has_logout_ins));
                        mMenuView.refreshMenuItemStatus();
                        refreshStoriesFragment();
                        if (mInsFragment != null) {
                            mInsFragment.refreshPage();
                        }
                        break;
                }
            }

            @Override
            public void onChangedDownloader() {
                // The same tab item gets the other fragment and that fragment's title, and is then
                // selected so the new fragment is shown; the old fragment stays in its field for a
                // later switch back.
                mTabBrowse.baseFragment = browseFragment();
                mTabBrowse.textView.setText(mTabBrowse.baseFragment.getTitle());
                tab_layout.setBottomSelected(mTabBrowse);
            }
        });
        // The reward entry shows once a rewarded ad is loaded (ACTION_REWARD_ADS_OK).
        if (!PackageConfigUtils.isPackage3() && !GoogleAdsUtils.getInstance().isLoadedRewardAds()) {
            ll_menu.findViewById(R.id.ll_remove_ads).setVisibility(View.GONE);
        }
        // The dot stays visible until the menu has been opened once, because opening it calls
        // setHiddenMenuDot.
        img_menu_dot.setVisibility(SpUtils.isNeedShowMenuDot() ? View.VISIBLE : View.GONE);
        img_menu.setOnClickListener(v -> {
            SpUtils.setHiddenMenuDot();
            img_menu_dot.setVisibility(View.GONE);
            mMenuView.refreshMenuItemStatus();
            fl_menu.setVisibility(View.VISIBLE);
        });
        // A tap on the dim area outside the menu closes it.
        fl_menu.setOnClickListener(v -> fl_menu.setVisibility(View.GONE));
        img_private.setOnClickListener(v -> PrivateFolderActivity.navThis(mCtx));
        img_article.setOnClickListener(v -> ArticleActivity.navThis(mCtx));

        // The actions are plain strings, so senders must use exactly these names; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START_DOWNLOAD_INS");
        filter.addAction("ACTION_START_DOWNLOAD_RETRY");
        filter.addAction("ACTION_RECHECK_URL_COPY_CAPTION");
        filter.addAction("ACTION_CLOSE_FREESTORY_DIALOG");
        filter.addAction("ACTION_GET_NATIVE_ADS_SUCCESS");
        filter.addAction("ACTION_GET_EXIT_ADS_SUCCESS");
        filter.addAction("ACTION_REWARD_ADS_OK");
        filter.addAction("ACTION_EARNED_REWARD");
        filter.addAction(ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL);
        registerReceiver(mBroadcastRecv, filter);
    }

    @Override
    public void initData() {
        // The tutorial's last page opens MainActivity while this flag is set, so it ends here.
        SpUtils.setNotFirstLuanch(mCtx);
        // The count read before the increment is the one kept in memory, so
        // GlobalSetting.appLaunchTimes holds the number of launches before this one; for example a
        // stored 4 stays 4 in memory while 5 is stored.
        GlobalSetting.appLaunchTimes = SpUtils.getAppLuanchTimes(mCtx);
        SpUtils.setAppLuanchTimes(mCtx, GlobalSetting.appLaunchTimes + 1);

        // The listener loop runs only while the flag is set, as the settings switches do it.
        if (SpUtils.getIsMonClipboard()) {
            // The running flag is set before startService.
            GlobalSetting.isClipMonServiceRunning = true;
            startService(new Intent(mCtx, ClipboardMonService.class));
        }
        // Nothing but the lock-screen menu turns this off, so the app starts it.
        if (SpUtils.getKeyAllowChargingLockscreen()) {
            startService(new Intent(mCtx, LockScreenService.class));
        }
        // The lock screen reads only stored articles; they come from the backend list.
        // The backend also names the newest build and how many times to remind of it.
        new Thread(() -> {
            // The result is typed Object, and only an ArrayList is saved to the database; any
            // other result is skipped.
            Object result = DataViewModel.sharedInstance().queryArticleList(getPackageName(), 1, -1, -1);
            if (result instanceof ArrayList) {
                DbViewModel.sharedInstance().saveLockArticle((ArrayList<ArticleModel>) result);
            }
            ArrayList<SelfAdsInfoModel> selfAds = DataViewModel.sharedInstance().querySelfAdsInfo();
            // The list is sorted first and only then assigned, and the field is volatile, so
            // onBackPressed on the UI thread sees either the old list or the whole sorted one.
            Collections.sort(selfAds, new SelfAdsInfoModel.SelfAdsInfoModelSort());
            mArraySelfAdsInfos = selfAds;
            UpdateInfoModel update = DataViewModel.sharedInstance().queryUpdateInfo();
            // remark is the maximum number of reminders: the prompt shows only while the backend's
            // build_code is newer than this build and the stored count is below remark. With
            // remark 3 the user sees at most three prompts over all launches, and the count goes
            // up on the UI thread just before each one.
            if (update != null && update.build_code > BuildConfig.VERSION_CODE && SpUtils.getNewVersionTimes() < update.remark) {
                runOnUiThread(() -> {
                    SpUtils.setShowNewVersionTimesAdded();
                    ViewUtils.showNewVersion(mCtx);
                });
            }
        }).start();
        // The gift dialog shows until its shown flag has been stored.
        if (!SpUtils.getHasShowedGetAFreeGiftDialog()) {
            ViewUtils.showGetGiftFreeDialog(mCtx);
        }

        // Top tier for USER_RICH, high tier otherwise, as the loaders restart.
        GoogleAdsUtils ads = GoogleAdsUtils.getInstance();
        PackageConfigModel cfg = GoogleAdsUtils.mPackageConfigModel;
        // The rewarded ad always takes the top-tier unit and is loaded even during ad-free time,
        // so the reward entry can still appear.
        ads.loadRewardAds(mCtx, cfg.INCENTIVE_ADS_TOP);
        // A reward's ad-free hours: no interstitial, open or banner ad.
        if (!SpUtils.getEarnedRewardIsFreeTime()) {
            // The user's ad type is read separately for each level key, so interstitial and open
            // ads can be on different tiers.
            boolean bRichFull = DbViewModel.PV_ADS_TYPE_USER_RICH.equals(SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD));
            ads.loadInterstitialAds(mCtx, bRichFull ? cfg.FULL_TOP_ADS : cfg.FULL_ADS_HIGH);
            ads.showFirstFullScreenAds();
            boolean bRichOpen = DbViewModel.PV_ADS_TYPE_USER_RICH.equals(SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD));
            ads.loadOpenAds(mCtx, bRichOpen ? cfg.OPEN_ADS_TOP : cfg.OPEN_ADS_HIGH);
            ads.loadMobBannerAds(mCtx);
        }

        // Runs last, once the tabs and fragments exist; no delay is needed at first launch.
        handleIntent(mIntent, false);
    }

    /**
     * The label comes from the fragment's getTitle; the item is returned so callers can keep it or
     * change its text.
     */
    private TabLinearLayout.TabItem addTab(BaseFragment fragment, int rsidNormal, int rsidPressed) {
        TabLinearLayout.TabItem tabItem = new TabLinearLayout.TabItem(mCtx);
        tabItem.baseFragment = fragment;
        tabItem.szTextDesc = fragment.getTitle();
        tabItem.nRsidNormal = rsidNormal;
        tabItem.nRsidPressed = rsidPressed;
        tab_layout.addTab(tabItem);
        return tabItem;
    }

    /**
     * Returns the Facebook fragment when the stored type is Facebook and the Instagram fragment
     * for any other type, creating each one only once.
     */
    private BaseFragment browseFragment() {
        if (SpUtils.getDownloadType() == SpUtils.DOWNLOAD_TYPE_FACEBOOK) {
            if (mFacebookFragment == null) {
                mFacebookFragment = new FacebookFragment();
            }
            return mFacebookFragment;
        }
        if (mInsFragment == null) {
            mInsFragment = new InsFragment();
        }
        return mInsFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; mIntent from the base class still
        // holds the launch intent.
        setIntent(intent);
        // The activity is already running here, so link analysis is asked to wait.
        handleIntent(intent, true);
    }

    /**
     * A shared link (ACTION_SEND) or the clipboard notification's "url" is checked on the home
     * tab; notification params open the history; push extras may open a web page.
     */
    private void handleIntent(Intent intent, boolean needDelay) {
        // For ACTION_SEND the link is the shared text; for any other action it is the "url" extra.
        // Null or empty skips analysis.
        String url = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getStringExtra(Intent.EXTRA_TEXT) : intent.getStringExtra("url");
        if (!Utility.isNullOrEmpty(url)) {
            tab_layout.setSelectIndex(0);
            mUrlFragment.propertySharedUrl = url;
            mUrlFragment.toAnalysisUrl(needDelay);
        }
        NotificationModel params = (NotificationModel) intent.getSerializableExtra("params");
        // Any notification params switch to the history tab; only a play-video action with a
        // VideoHistoryModel also opens the preview.
        if (params != null) {
            tab_layout.setBottomSelected(mTabHistory);
            if (NotificationModel.ACTION_PLAY_VIDEO.equals(params.action) && params.objParam instanceof VideoHistoryModel) {
                MultiplyPreviewActivity.navThis(mCtx, (VideoHistoryModel) params.objParam);
            }
        }
        PushExtraParamsModel push = GlobalSetting.pushExtraParamsModel;
        if (push != null) {
            // The push extras are cleared before use, so they are handled once and a later intent
            // does not open the page again.
            GlobalSetting.pushExtraParamsModel = null;
            if (PushExtraParamsModel.ACTION_NAV_WEB.equals(push.action)) {
                WebActivity.navThis(mCtx, push.url, push.title);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when the app went to the background.
        if (GlobalSetting.isCanShowOpenAds && !SpUtils.getEarnedRewardIsFreeTime()) {
            // Cleared before showing, so one return from the background gives at most one open ad.
            GlobalSetting.isCanShowOpenAds = false;
            GoogleAdsUtils.getInstance().showOpenAdIfAvailable(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastRecv);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu, then does nothing while a download or more-menu dialog is
        // open, then goes back inside the Instagram page, and only after that shows the exit
        // dialog.
        if (fl_menu.getVisibility() == View.VISIBLE) {
            fl_menu.setVisibility(View.GONE);
            return;
        }
        if (mUrlFragment.isShowingDownloadDialog() || mDownloadFragment.isShowingMenuMoreDialog()) {
            return;
        }
        // When the Instagram fragment was never created, mInsFragment is null, the current tab's
        // fragment is not null, and the check fails before canGoBack is called.
        if (tab_layout.getCurrentTabItem().baseFragment == mInsFragment && mInsFragment.canGoBack()) {
            mInsFragment.goBack();
            return;
        }
        // House ads are passed only while GlobalSetting.isAllowSelfAds is set; otherwise the exit
        // dialog gets an empty list.
        new DialogExit(mCtx).showDialogView(tab_layout, GlobalSetting.isAllowSelfAds ? mArraySelfAdsInfos : new ArrayList<SelfAdsInfoModel>());
    }

    /**
     * One item, or a whole multi-media set, from the quality the user picks.
     */
    public void navDownload(List<VideoHistoryModel> list) {
        // The list must not be empty, because get(0) decides the mode: a multi-media set downloads
        // the whole list as images, and otherwise only the model picked in the dialog is
        // downloaded. The dialog is stored on UrlFragment so it can tell whether the dialog is
        // showing.
        mUrlFragment.mDialogDownload = new DialogDownload(mCtx, model -> {
            // The red dot marks a new download on the history tab until hiddenRedDot clears it.
            view_red_dot.setVisibility(View.VISIBLE);
            if (list.get(0).is_multiply_media) {
                mDownloadFragment.insertAndDownloadJpg(list);
            } else {
                mDownloadFragment.insertAndDownload(model);
            }
        });
        mUrlFragment.mDialogDownload.showView(tab_layout, list);
    }

    public void navDownload(VideoHistoryModel model) {
        ArrayList<VideoHistoryModel> list = new ArrayList<>();
        list.add(model);
        navDownload(list);
    }

    public UrlFragment getUrlFragment() {
        return mUrlFragment;
    }

    public void hiddenRedDot() {
        view_red_dot.setVisibility(View.GONE);
    }

    public void refreshStoriesFragment() {
        // mIsGetUserList is cleared before hiddenOrShowInsLogin runs, for example after logging
        // out of Instagram.
        mStoryFragment.mIsGetUserList = false;
        mStoryFragment.hiddenOrShowInsLogin();
    }

    public boolean isFreeStoryIsShowing() {
        return mUrlFragment.isShowDialogFreeStory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The screens are started from this activity, so their results are handed to every fragment.
     * 257 is the login made to copy a caption.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // getFragments lists only fragments already added to the manager, so a tab that was never
        // opened gets no result.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Every result refreshes the menu, since a screen that was started may have changed login
        // state.
        mMenuView.refreshMenuItemStatus();
        if (requestCode == 257 && resultCode == RESULT_OK && data != null && data.hasExtra("videoHistory")) {
            recheckCaption((VideoHistoryModel) data.getSerializableExtra("videoHistory"));
        }
    }

    /**
     * Fetches the post again for its caption, stores it and copies it as "copy all" does.
     */
    private void recheckCaption(VideoHistoryModel model) {
        // The progress dialog is closed in both the finished and the failed callbacks.
        mProgressDlg.showDialog();
        FetchVideoUtils.sharedInstance(mCtx).fetchVideo(model.origin_url, new FetchVideoUtils.IDownloadFinisheCallback() {
            @Override
            public void onDownloadFinished(List<VideoHistoryModel> list) {
                mProgressDlg.closeProgressDlg();
                // An empty result only closes the dialog: nothing is stored and nothing is shown.
                if (list.size() == 0) {
                    return;
                }
                VideoHistoryModel item = list.get(0);
                // The caption falls back to the title when media_tags is empty; the row, both
                // lists and the clipboard all get the same text.
                model.media_tags = Utility.isNullOrEmpty(item.media_tags) ? item.title : item.media_tags;
                DbViewModel.sharedInstance().updateMediaTag(model.media_tags, model.history_id);
                mDownloadFragment.refreshItemForMediaTags(model);
                mUrlFragment.refreshItemForMediaTags(model);
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // For user "abc" and caption "hi" the clipboard gets "#repost @abc\r\n__\r\nhi".
                cm.setPrimaryClip(ClipData.newPlainText("", String.format("#repost @%s\r\n", model.user_name) + "__\r\n" + model.media_tags));
                Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "caption_copyed"));
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                mProgressDlg.closeProgressDlg();
                Utility.toastMakeError(mCtx, getString(R.string.analysis_fail));
            }
        });
    }

    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_START_DOWNLOAD_INS".equals(action)) {
                view_red_dot.setVisibility(View.VISIBLE);
                // The extra must hold a VideoHistoryModel under "videoInfo", because the cast
                // fails on anything else.
                mDownloadFragment.insertAndDownload((VideoHistoryModel) intent.getSerializableExtra("videoInfo"));
            } else if ("ACTION_START_DOWNLOAD_RETRY".equals(action)) {
                // The sender holds its own copy; the stored row is the one with the same media url.
                VideoHistoryModel model = (VideoHistoryModel) intent.getSerializableExtra("videoInfo");
                view_red_dot.setVisibility(View.VISIBLE);
                // The first stored row whose video_url matches resumes its download, and the
                // method returns; when no row matches, the sender's copy is inserted as a new
                // download.
                for (VideoHistoryModel item : mDownloadFragment.allVideoHistory()) {
                    if (Utility.getSafeString(item.video_url).equals(model.video_url)) {
                        mDownloadFragment.continueDownload(item);
                        return;
                    }
                }
                mDownloadFragment.insertAndDownload(model);
            } else if ("ACTION_RECHECK_URL_COPY_CAPTION".equals(action)) {
                recheckCaption((VideoHistoryModel) intent.getSerializableExtra("videoHistory"));
            } else if ("ACTION_CLOSE_FREESTORY_DIALOG".equals(action)) {
                mUrlFragment.dismissFreeStory();
            } else if (("ACTION_GET_NATIVE_ADS_SUCCESS".equals(action) || "ACTION_GET_EXIT_ADS_SUCCESS".equals(action))
                    && !SpUtils.getEarnedRewardIsFreeTime()) {
                // The ad slots exist only once the fragment views do; none during a reward's ad-free hours.
                mUrlFragment.showNativeAds();
                // The download list's ad slot is filled only once its template exists.
                if (mDownloadFragment.template != null) {
                    mDownloadFragment.showNativeAds();
                }
            } else if ("ACTION_REWARD_ADS_OK".equals(action)) {
                // The reward entry appears once a rewarded ad has loaded and disappears again in
                // the branch below once the reward is earned.
                ll_menu.findViewById(R.id.ll_remove_ads).setVisibility(View.VISIBLE);
            } else if ("ACTION_EARNED_REWARD".equals(action)) {
                ll_menu.findViewById(R.id.ll_remove_ads).setVisibility(View.GONE);
                // Ads are hidden only in fragments whose ad template has been created.
                if (mUrlFragment.template != null) {
                    mUrlFragment.hiddenAds();
                }
                if (mDownloadFragment.template != null) {
                    mDownloadFragment.hiddenAds();
                }
            } else if (ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL.equals(action)) {
                Utility.toastMakeError(mCtx, getString(R.string.vip_restore_fail));
            }
        }
    };

    /**
     * Holds the activity the popup's actions work on; adding a bookmark does nothing here.
     */
    public static class PopupHomeMoreCallback implements PopupHomeMore.IPopupHomeMoreCallback {
        public final MainActivity mainActivity;

        public PopupHomeMoreCallback(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onAddBookmarkClicked() {
        }
    }
}
