/*
 * Shows the user's download history as a paged list and drives new downloads through a bound
 * background service. Setup binds and starts DownloadService and registers mHandle as the reply
 * target. It then loads pages of history from DbViewModel into mArrayDatas, the list it shares
 * with VideoHistoryAdapter. New downloads are saved, put at the top of that list and sent to the
 * service; messages arriving on mHandle update progress, completion and error state row by row,
 * and the newest row is mirrored into the linked UrlFragment. The adapter binds each row, has a
 * lighter payload path for progress-only updates, and sends taps to resume, share, menu or preview
 * actions, while native and interstitial ads are shown around these flows for non-VIP users.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xutils.x;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.itemspace.SpaceItemDecoration;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.service.DownloadService;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belraria.videodownloader.thirdpackage.customview.circleprogress.CircleProgressView;
import com.belraria.videodownloader.utils.FileUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.BasePopupView;
import com.belraria.videodownloader.view.DialogAds;
import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import me.kareluo.ui.PopupView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list state for one history screen. nLoadType and mIsPrivate choose which records are
 * queried, and nPageNum tracks how far paging has gone.
 */
@ContentView(R.layout.fragment_download)
public class DownloadFragment extends BaseFragment {
    public static final String TAG = DownloadFragment.class.getName();
    public static final int MENU_PLAY = 1;
    public static final int MENU_SHARE = 2;
    public static final int MENU_DELETE = 3;
    public static final int MENU_COPYALL = 4;

    @ViewInject(R.id.lv_videos)
    public RecyclerView lv_videos;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Backing list shared by reference with the adapter. Every change to it here is followed by a
     * notify call on mAdapterVideoHistrory so the RecyclerView stays consistent with its contents.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas = new ArrayList<>();
    public VideoHistoryAdapter mAdapterVideoHistrory;
    /**
     * Static handle set in initControl to the most recently initialised instance. removeAndRefresh
     * reads its mUrlFragment rather than this instance's field.
     */
    public static DownloadFragment mDownloadFragment;
    /**
     * Home-screen fragment whose latest-item view is kept in step with row 0 of this list. It
     * stays null until setUrlFragment is called.
     */
    public UrlFragment mUrlFragment;

    /**
     * nPageNum is 1-based. Page 1 replaces the list contents and each later page is appended.
     */
    public int nPageNum = 1, nLoadType = 0; // 0.all; 1.post; 2.story;
    public ProgressDlg mProgAdsDlg;
    /**
     * Ad dialog opened after a finished download, kept so that the next completion can dismiss it
     * before opening another.
     */
    public DialogAds mDlgAds;

    /**
     * Passed straight into the history query, so a change made through setIsPrivate only takes
     * effect on the next query.
     */
    public int mIsPrivate = 0;// 0 is Download; 1 is private;

    /**
     * media_view is hidden in initControl; the native ad is drawn through template instead.
     */
    @ViewInject(R.id.media_view)
    public MediaView media_view;
    @ViewInject(R.id.my_template)
    public TemplateView template;

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields before
        // the root view is returned.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View rootView) {
        // The static reference is reassigned on every initControl, so it follows the last instance
        // that ran it.
        mDownloadFragment = this;
        if (getArguments() != null) {
            // A missing argument bundle or key leaves the type at 0, which means all records.
            nLoadType = getArguments().getInt("loadType", 0);
        }

        media_view.setVisibility(View.GONE);

        // Pull-to-refresh is turned off, and its listener only closes the indicator. Paging is
        // driven by load-more alone.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is advanced before the query because queryHistoryVideo reads
                // nPageNum. For example, page 1 becomes 2 and the second page is appended.
                nPageNum++;
                queryHistoryVideo();
            }
        });
        lv_videos.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 2))); //给每个Item设置一定的偏移，来装饰界面

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder so that requests can be sent to the service as Messages.
                mServiceMessenger = new Messenger(service);
                // The clear request is sent before registration, so it cannot remove the
                // registration sent right after it.
                sendClearHandleMsgList();
                try {
                    // Service replies are delivered to mHandle through this messenger, which
                    // travels in replyTo.
                    Messenger clientMessenger = new Messenger(mHandle);
                    // register this client with the service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = clientMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that downloadVideo and sendClearHandleMsgList stop sending until a
                // new connection arrives.
                mServiceMessenger = null;
            }
        };
        // BIND_AUTO_CREATE creates the service for this connection, and startService also marks it
        // as started, so it keeps running after onDestroy unbinds. A failing start is only logged,
        // and the binding stays in place.
        Intent intent = new Intent(mCtx, DownloadService.class);
        mCtx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        try {
            mCtx.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData(View rootView) {

        // Runs after initControl has set nLoadType. The root view becomes the anchor for the row
        // menu, and false for isFromHome keeps the more button visible on every row.
        mAdapterVideoHistrory = new VideoHistoryAdapter(mCtx, mArrayDatas, rootView, false, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        lv_videos.setLayoutManager(layoutManager);
        lv_videos.setAdapter(mAdapterVideoHistrory);

        // 获取下载数据
        queryHistoryVideo();
    }

    private void queryHistoryVideo() {
        // onMainExecute casts the result it receives to a list of models, so doInBackground must
        // return one. The query uses the current page, type and private flag.
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                return DbViewModel.sharedInstance().arrayVideoHistorys(nPageNum, nLoadType, mIsPrivate);
            }

            @Override
            public void onMainExecute(Object result) {
                // Called on every result, page 1 included, so the load-more footer does not stay
                // spinning.
                refreshLayout.finishLoadMore();
                List<VideoHistoryModel> arrayVideoHistorys = (List<VideoHistoryModel>) result;
                for (VideoHistoryModel videoHistoryModel : arrayVideoHistorys) {
                    // Rows with no stored duration start a metadata lookup. getPlayTime returns at
                    // once for rows that are not MP4 or have no URL.
                    if (videoHistoryModel.time <= 0) {
                        getPlayTime(videoHistoryModel);
                    }
                }
                // Page 1 replaces the list. For example, after load-more reached page 3,
                // refreshListView resets to page 1 and the old rows are dropped here.
                if (nPageNum == 1) {
                    mArrayDatas.clear();
                }
                mArrayDatas.addAll(arrayVideoHistorys);

                // An empty page after at least one row means the end was reached and load-more is
                // closed for good. An empty first page leaves load-more enabled, because the list
                // is still empty.
                if (mArrayDatas.size() != 0 && arrayVideoHistorys.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                mAdapterVideoHistrory.notifyDataSetChanged();
            }
        }, false);
    }

    /**
     * Set on connect and cleared on disconnect; every send checks it for null first.
     */
    public Messenger mServiceMessenger;
    public ServiceConnection mServiceConnection;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with bindService in initControl. The started service itself is not stopped here.
        mCtx.unbindService(mServiceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The native ad is refreshed on every resume, and then the global full-screen flag is set.
        showNativeAds();
        GlobalSetting.isShowDownloadFullScreen = true;
    }

    public void onFragmentClicked() {
    }

    public void refreshListView() {
        // Resets paging and clears the rows before querying. The query also clears on page 1, so
        // the list is empty until the result arrives.
        nPageNum = 1;
        mArrayDatas.clear();
        queryHistoryVideo();
    }

    /**
     * Matches rows by history_id and copies media_tags into both media_tags and title of the
     * stored row. It stops at the first match and does a full notify, because the row's index is
     * not kept.
     */
    public void refreshItemForMediaTags(VideoHistoryModel videoHistoryModel) {
        for (VideoHistoryModel item : mArrayDatas) {
            if (item.history_id.equals(videoHistoryModel.history_id)) {
                item.media_tags = item.title = videoHistoryModel.media_tags;
                mAdapterVideoHistrory.notifyDataSetChanged();
                break;
            }
        }
    }

    public void hiddenAds() {
        // Hides only the native template. The next onResume runs showNativeAds and may show it
        // again.
        template.setVisibility(View.GONE);
    }

    /**
     * Receives service replies through the messenger registered on connect. The no-argument
     * constructor ties it to the looper of the thread that builds the fragment.
     */
    public Handler mHandle = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) { // download progress
                // Progress case: obj is a Bundle whose "model" entry holds the updated model.
                Bundle bundle = (Bundle) msg.obj;
                VideoHistoryModel videoHistoryModel = (VideoHistoryModel) bundle.getSerializable("model");
                for (int i = 0; i < mArrayDatas.size(); i++) {
                    VideoHistoryModel item = mArrayDatas.get(i);
                    if (item.history_id.equals(videoHistoryModel.history_id)) {
                        // A row that is still flagged as downloading keeps its object and is only
                        // rebound; any other matching row is swapped for the incoming copy. The
                        // "progress" payload sends the rebind to the partial onBindViewHolder.
                        if (!item.is_downloading) {
                            mArrayDatas.set(i, videoHistoryModel);
                        }
                        mAdapterVideoHistrory.notifyItemChanged(i, "progress");
                        // Row 0 is the newest entry, and it is also shown on the home fragment.
                        if (mUrlFragment != null && i == 0) {
                            mUrlFragment.refreshLastestItemView(item);
                        }
                    }
                }

                // 发送全局广播
                Intent intent = new Intent();
                // Sent for every progress message, whether or not a matching row was found, with
                // the model under "videoInfo".
                intent.setAction("ACTION_DOWNLOAD_PROGRESS");
                intent.putExtra("videoInfo", videoHistoryModel);
                mCtx.sendBroadcast(intent);

            } else if (msg.what == 261) { // download finished
                SpUtils.setIsShowHowToUse(mCtx, false);
                // Only the first ten rows are scanned: 25 rows give END_INDEX 10, and 3 rows give
                // 3. New downloads are inserted at index 0, so the newest rows are the ones
                // checked.
                int END_INDEX = mArrayDatas.size() < 10 ? mArrayDatas.size() : 10;
                boolean is_has_download = false;
                for (int i = 0; i < END_INDEX; i++) {
                    if (mArrayDatas.get(i).is_downloading) {
                        is_has_download = true;
                        break;
                    }
                }
                if (!is_has_download) { // 判断是否还有在下载，没有下载需要去掉小红点
                    if (mCtx instanceof MainActivity) {
                        ((MainActivity) mCtx).hiddenRedDot();
                    }
                }

                if (GlobalSetting.storiesActivity != null) {
                    GlobalSetting.storiesActivity.isFinishing();
                }
                // The ad dialog is considered only when the rate prompt was not shown, the user is
                // not VIP, the locale language does not start with "zh" and the app is not in the
                // background.
                boolean isShowRateDlg = ViewUtils.showRateUs(GlobalSetting.activityCurrent);
                boolean isLanguageSystemCN = Locale.getDefault().getLanguage().startsWith("zh");
                if (!isShowRateDlg && !GlobalSetting.isVip && !isLanguageSystemCN && !GlobalSetting.isAppEnterBackground) {
                    // Unlike the progress case, obj here is the model itself rather than a Bundle.
                    // A null model skips the ad dialog entirely.
                    VideoHistoryModel videoHistoryModel = (VideoHistoryModel) msg.obj;
                    if (videoHistoryModel != null) {
                        // An earlier ad dialog is dismissed only while its activity is neither
                        // finishing nor destroyed. The reference is cleared in finally even if
                        // dismissal throws.
                        try {
                            if (mDlgAds != null && mDlgAds.isShowing()) {
                                Context context = mDlgAds.getContext();
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                                        mDlgAds.dismiss();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mDlgAds = null;
                        }
                        // With has_dialog_ads set, the dialog opens only when a native ad is
                        // ready; otherwise the miss is logged as an event. Without that flag the
                        // dialog is opened every time.
                        if (videoHistoryModel.has_dialog_ads) {
                            if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
                                mDlgAds = ViewUtils.showDialogAds(GlobalSetting.activityCurrent, videoHistoryModel, true);
                            } else {
                                FirebaseUtils.logEvent(mCtx, "DOWNLOAD_OKDLG_SHOW_NOADSA");
                            }
                        } else {
                            mDlgAds = ViewUtils.showDialogAds(GlobalSetting.activityCurrent, videoHistoryModel, true);
                        }
                    }
                }
            } else if (msg.what == 22) { // download error, refresh the returned videos
                // Error case: obj is a Bundle holding the list "arrayVideos". Each returned model
                // replaces a matching row only when that row is not downloading, with a full row
                // rebind instead of the progress payload.
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<VideoHistoryModel> arrayVideos = (ArrayList<VideoHistoryModel>) bundle.getSerializable("arrayVideos");
                for (VideoHistoryModel videoHistoryModel : arrayVideos) {
                    for (int i = 0; i < mArrayDatas.size(); i++) {
                        VideoHistoryModel item = mArrayDatas.get(i);
                        if (item.history_id.equals(videoHistoryModel.history_id)) {
                            if (!item.is_downloading) {
                                mArrayDatas.set(i, videoHistoryModel);
                                mAdapterVideoHistrory.notifyItemChanged(i);

                                if (i == 0) {
                                    if (mUrlFragment != null) {
                                        mUrlFragment.refreshLastestItemView(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Message codes not handled above also reach the base Handler.
            super.handleMessage(msg);
        }
    };

    public void sendClearHandleMsgList() {
        // Does nothing before the service is connected. A RemoteException from the send is only
        // logged.
        if (mServiceMessenger != null) {
            // ask the service to clear its handler list
            Message msg = Message.obtain(null, 275);
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isDownloadListIsEmpty() {
        // True for both a null list and an empty list.
        if (mArrayDatas == null || mArrayDatas.size() == 0) {
            return true;
        }
        return false;
    }

    public boolean isShowingMenuMoreDialog() {
        // Dismisses the row menu when it is open. The return value tells whether a menu was
        // actually closed; false means nothing was showing.
        if (mAdapterVideoHistrory != null) {
            BasePopupView menuMore = mAdapterVideoHistrory.mMenuMore;
            if (menuMore != null && menuMore.isShowing()) {
                mAdapterVideoHistrory.mMenuMore.dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTitle() {
        // The default title depends on the package configuration, and a post or story type then
        // overrides it. For example, nLoadType 2 yields the story title even when isPackage5
        // picked my_file.
        int resId = R.string.history;
        if (PackageConfigUtils.isPackage5()) {
            resId = R.string.my_file;
        } else if (PackageConfigUtils.isPackage6()) {
            resId = R.string.download;
        }
        if (nLoadType != 0) { // 1.post; 2.story;
            if (nLoadType == 1) {
                resId = R.string.p3_history_post;
            } else if (nLoadType == 2) {
                resId = R.string.p3_history_story;
            }
        }

        // Read from the application context, so the title does not need this fragment to be
        // attached.
        String title = MyApplication.getContext().getResources().getString(resId);
        return title;
    }

    public void setUrlFragment(UrlFragment urlFragment) {
        // insertAndDownload and insertAndDownloadJpg call into this fragment directly, so it needs
        // to be set before they run.
        mUrlFragment = urlFragment;
    }

    public void insertAndDownload(VideoHistoryModel videoModel) {
        // An existing id is kept, and only a null or empty id gets a new GUID.
        if (Utility.isNullOrEmpty(videoModel.history_id)) {
            videoModel.history_id = Utility.getGUID();
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        videoModel.create_time = sdf1.format(date);
        // Marked unfinished and downloading before it is saved, so the row binds with the progress
        // overlay and without the redownload mark.
        videoModel.is_download_finished = 0;
        videoModel.is_downloading = true;

        String savePath = Utility.getSavedDir();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name is the current time to the second plus media_type as the extension, for
        // example <stamp>.mp4 inside the saved directory.
        String videoName = simpleDateFormat.format(new Date()) + "." + videoModel.media_type;
        videoModel.local_file_path = savePath + File.separator + videoName;

        // Saved to the database before it is listed and dispatched.
        DbViewModel.sharedInstance().updateVideoHistory(videoModel);
        mArrayDatas.add(0, videoModel);
        // Only an exact zero triggers the duration lookup here, while queryHistoryVideo also
        // covers negative values.
        if (videoModel.time == 0) {
            getPlayTime(videoModel);
        }

        downloadVideo(videoModel);
        // The early return comes after downloadVideo, so the download still starts when the
        // adapter does not exist yet; only the UI refresh is skipped.
        if (mAdapterVideoHistrory == null) {
            return;
        }
        mAdapterVideoHistrory.notifyDataSetChanged();
        mUrlFragment.refreshLastestItemView(videoModel);
        // Scrolling to the top is delayed by 100 ms, and the null check covers the list view being
        // gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_videos != null) {
                    lv_videos.scrollToPosition(0);
                }
            }
        }, 100);
    }

    public void insertAndDownloadJpg(List<VideoHistoryModel> mMultiplyArrays) {
        // An empty list returns early, which also guarantees that the path string built below has
        // at least one entry.
        if (mMultiplyArrays.size() == 0) {
            return;
        }
        String savePath = Utility.getSavedDir();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String videoName = "";
        // The first model becomes the only stored record for the whole set, and the other items
        // are folded into its fields.
        VideoHistoryModel videoNectModel = mMultiplyArrays.get(0);

        // 保存multiply_media_info数据 +
        videoNectModel.create_time = sdf1.format(date);
        String localFilePaths = "";
        // Each item adds one JSON object with media_type, duration, size, quality and url. A
        // JSONException skips that object, but the item's file path is still appended.
        JSONArray array = new JSONArray();
        for (int i = 0; i < mMultiplyArrays.size(); i++) {
            VideoHistoryModel videoHistoryModel = mMultiplyArrays.get(i);
            // 保存multiply_media_info数据
            JSONObject mediaObject = new JSONObject();
            try {
                mediaObject.put("media_type", videoHistoryModel.media_type);
                mediaObject.put("duration", videoHistoryModel.time);
                mediaObject.put("size", videoHistoryModel.size);
                mediaObject.put("quality", videoHistoryModel.video_quality);
                mediaObject.put("url", videoHistoryModel.video_url);
                array.put(mediaObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // All files share one timestamp and differ by index. For three items the names are
            // <stamp>_0.jpg, <stamp>_1.mp4 and <stamp>_2.jpg, joined with commas.
            videoName = simpleDateFormat.format(date) + "_" + i + "." + videoHistoryModel.media_type;
            localFilePaths += (savePath + File.separator + videoName + ",");
        }
        // Removes the trailing comma. Because of the empty-list check the string always ends with
        // one, so the length is at least 1.
        videoNectModel.local_file_path = localFilePaths.substring(0, localFilePaths.length() - 1);
        // video_url now holds the JSON array text instead of a single URL.
        videoNectModel.video_url = array.toString();
        // 保存multiply_media_info数据 END
        videoNectModel.history_id = Utility.getGUID();
        videoNectModel.is_download_finished = 0;
        videoNectModel.is_downloading = true;
        DbViewModel.sharedInstance().updateVideoHistory(videoNectModel);
        mArrayDatas.add(0, videoNectModel);

        // Only picks the analytics event. A stories path in origin_url takes priority over the
        // media type.
        if (videoNectModel.origin_url.contains("instagram.com/stories")) {
            // 多个故事视频
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_STORYVIDEO");
        } else if (videoNectModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_MP4)) {
            // 视频多个
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_MULTI");
        } else if (videoNectModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_IMAGE)) {
            // 照片多个
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_PHOTO_MULTI");
        } else {
            // 照片和视频多个
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_PHOTO_MULTI");
        }

        downloadVideo(videoNectModel);
        // Unlike insertAndDownload, a missing adapter only skips the notify here; the home refresh
        // and the scroll still run.
        if (mAdapterVideoHistrory != null) {
            mAdapterVideoHistrory.notifyDataSetChanged();
        }
        mUrlFragment.refreshLastestItemView(videoNectModel);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_videos != null) {
                    lv_videos.scrollToPosition(0);
                }
            }
        }, 100);
    }

    public void continueDownload(VideoHistoryModel videoHistoryModel) {
        // Sends an existing record again without touching its database row or its place in the
        // list. The row tap uses it for items that are neither finished nor downloading.
        downloadVideo(videoHistoryModel);
    }

    private void downloadVideo(VideoHistoryModel videoHistoryModel) {
        // The send and the UrlFragment call share one try, so a RemoteException from send also
        // skips startDownload.
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", videoHistoryModel);
            // Code 259 carries the model in a Bundle under "model". Before the connection exists
            // this message is skipped, but startDownload still runs.
            if (mServiceMessenger != null) {
                // hand the download over to the service
                mServiceMessenger.send(Message.obtain(null, 259, bundle));
            }

            if (mUrlFragment != null) {
                mUrlFragment.startDownload(videoHistoryModel);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean hasDownloadingItem() {
        // Scans the whole loaded list, unlike the completion handler, which checks only the first
        // ten rows. Pages that are not yet loaded are not considered.
        for (VideoHistoryModel videoHistoryModel : mArrayDatas) {
            if (videoHistoryModel.is_downloading) {
                return true;
            }
        }
        return false;
    }

    public List<VideoHistoryModel> allVideoHistory() {
        // Returns the live backing list, not a copy, so changes made by a caller affect the
        // adapter directly.
        return mArrayDatas;
    }

    public void setIsPrivate(int isPrivate ) {
        // Does not reload anything. The value takes effect on the next queryHistoryVideo call.
        this.mIsPrivate = isPrivate;
    }

    private void getPlayTime(VideoHistoryModel model) {
        // Runs only for MP4 records that have a URL. Every other record keeps its current time
        // value.
        if (TextUtils.isEmpty(model.video_url)) {
            return;
        }
        if (!VideoHistoryModel.MEDIA_TYPE_MP4.equals(model.media_type)) {
            return;
        }
        // A new ProgressDlg is created for each lookup rather than using mProgressDlg, and false
        // is passed as in queryHistoryVideo.
        new ProgressDlg(mCtx).showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                // Each lookup uses its own retriever, which is released in finally. Any failure is
                // logged and leaves time unchanged.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (model.video_url != null) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The remote source is opened with a fixed User-Agent header.
                        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                        retriever.setDataSource(model.video_url, headers);
                    }
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // Duration metadata is in milliseconds: "65432" gives 0.001 * 65432 = 65.432,
                    // truncated to 65 seconds. The value is stored in both the model and the
                    // database.
                    model.time = (int) (0.001 * Utility.getSafeLong(time));
                    DbViewModel.sharedInstance().updateVideoTime(model.history_id, model.time);
                } catch (Exception ex) {
                    Log.e("TAG", "MediaMetadataRetriever exception " + ex);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                    }
                }
                return "";
            }

            @Override
            public void onMainExecute(Object result) {
                // Uses a full notify because the row's index is not known here, and then refreshes
                // the home item for this model.
                if (mAdapterVideoHistrory != null) {
                    mAdapterVideoHistrory.notifyDataSetChanged();
                }
                refreshHomeLastedItem(model);
            }
        }, false);
    }

    private void refreshHomeLastedItem(VideoHistoryModel model) {
        // Skipped while no UrlFragment is linked.
        if (mUrlFragment != null) {
            mUrlFragment.refreshLastestItemView(model);
        }
    }

    public void removeAndRefresh(VideoHistoryModel videoHistoryModel) {
        // Removes the row by object equality, so it needs the exact instance held in the list. It
        // reads the home fragment through the static instance.
        mArrayDatas.remove(videoHistoryModel);
        mAdapterVideoHistrory.notifyDataSetChanged();

        if (mDownloadFragment != null && mDownloadFragment.mUrlFragment != null) {
            mDownloadFragment.mUrlFragment.removeLastestItemView(videoHistoryModel);
        }
    }

    /**
     * Binds history rows onto item_fragment_download. It shares the list it is given with its
     * owner, and removals made from its menu callbacks change that shared list.
     */
    public static class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.ViewHolder> {
        public ArrayList<VideoHistoryModel> mArrayDatas;
        public Context mCtx;
        public View mViewParent;
        public PopupMenuMore mMenuMore;

        public PopupWindow mPopupMenu;
        public boolean mIsFromDlgAds; // 是否从广告弹窗跳转过来
        public DownloadFragment mDownloadFragment;
        public boolean mIsFromHome;

        /**
         * Used for rows opened from the ad dialog. It leaves mViewParent null, and the row menu
         * uses that field as its anchor.
         */
        public VideoHistoryAdapter(Context context, ArrayList<VideoHistoryModel> arrayLists, boolean isFromAds, DownloadFragment downloadFragment) {
            mCtx = context;
            mArrayDatas = arrayLists;
            mIsFromDlgAds = isFromAds;
            mDownloadFragment = downloadFragment;
        }
        /**
         * Used by this fragment. parent is the anchor for the row menu, and isFromHome hides the
         * more button and bottom menu on every row.
         */
        public VideoHistoryAdapter(Context context, ArrayList<VideoHistoryModel> arrayLists, View parent, boolean isFromHome, DownloadFragment downloadFragment) {
            mCtx = context;
            mArrayDatas = arrayLists;
            mViewParent = parent;
            mIsFromHome = isFromHome;
            mDownloadFragment = downloadFragment;
        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int resId = R.layout.item_fragment_download;
            View view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VideoHistoryModel videoHistoryModel = mArrayDatas.get(position);
            // The placeholder is set first, because a recycled holder still shows the previous
            // row's image until loading finishes.
            holder.img_thumb.setImageResource(R.mipmap.image_loading);
            // Thumbnail source: thumb_url together with local_file_path, otherwise a frame taken
            // from video_url for videos. Other rows keep the placeholder.
            if (!TextUtils.isEmpty(videoHistoryModel.thumb_url)) {
                ImageLoadingUtils.loadingImage(holder.img_thumb, videoHistoryModel.thumb_url, videoHistoryModel.local_file_path);
            } else if (videoHistoryModel.isVideo()) {
                ImageLoadingUtils.loadingImageWithVideoUrl(holder.img_thumb, videoHistoryModel.video_url);
            }

            ImageLoadingUtils.loadingImage(holder.img_profile, videoHistoryModel.user_profile_url, "");
            holder.tv_title.setText(videoHistoryModel.getTitle());
            holder.tv_user_name.setText(videoHistoryModel.user_name);
            holder.tv_size.setText(videoHistoryModel.getMbSizeDesc());
            holder.tv_time.setText(videoHistoryModel.getVideoTime());

            // download_percent is a 0–1 fraction. For example, 0.456 shows "45%" after the int
            // cast and sets the circle to 45.6.
            holder.tv_progress.setText(String.format("%d%%", (int) (videoHistoryModel.download_percent * 100)));
            holder.circle_progress.setValue(videoHistoryModel.download_percent * 100);

            String mediaType = videoHistoryModel.getMediaType();
            // The type icon and the redownload mark are reset before the branches, because
            // recycled holders keep their earlier visibility.
            holder.img_media_type.setVisibility(View.VISIBLE);
            holder.img_redownload.setVisibility(View.INVISIBLE);
            // MP4 and image rows show the multi-media icon only when they hold more than one item;
            // a single image hides the icon. Multiply rows always show it.
            if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mediaType)) {
                if (videoHistoryModel.getMediaCount() > 1) {
                    holder.img_media_type.setImageResource(R.mipmap.multiply_media);
                } else {
                    holder.img_media_type.setImageResource(R.mipmap.video);
                }
            } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mediaType)) {
                if (videoHistoryModel.getMediaCount() > 1) {
                    holder.img_media_type.setImageResource(R.mipmap.multiply_media);
                } else {
                    holder.img_media_type.setVisibility(View.INVISIBLE);
                }
            } else if (VideoHistoryModel.MEDIA_TYPE_MUTIPLY.equals(mediaType)) {
                holder.img_media_type.setImageResource(R.mipmap.multiply_media);
            }

            // Finished rows drop the overlay, the circle and the percentage. A row that is still
            // merging audio and video gets "100%" written into the hidden label.
            if (videoHistoryModel.is_download_finished == 1) {
                holder.view_alpha.setVisibility(View.GONE);
                holder.circle_progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                if (PackageConfigUtils.isPackage1() || PackageConfigUtils.isPackage4()) {
                    if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mediaType)) {
                    }
                }

                if (videoHistoryModel.isMergeingAV) {
                    holder.tv_progress.setText("100%");
                }

            } else {
                holder.view_alpha.setVisibility(View.VISIBLE);
                holder.circle_progress.setVisibility(View.VISIBLE);
                holder.tv_progress.setVisibility(View.VISIBLE);
                // Unfinished and not downloading means the row is waiting. It shows the redownload
                // mark and blanks the percentage.
                if (!videoHistoryModel.is_downloading) {
                    holder.img_redownload.setVisibility(View.VISIBLE);
                    holder.tv_progress.setText("");
                    Log.i(TAG, "waitDownload..." + videoHistoryModel.history_id);
                }
            }

            // Rows shown on the home screen hide the more button and the bottom menu.
            // ll_bottom_menu exists only in some layouts, hence the null checks.
            if (mIsFromHome) {
                holder.img_more.setVisibility(View.INVISIBLE);
                if (holder.ll_bottom_menu != null) {
                    holder.ll_bottom_menu.setVisibility(View.GONE);
                }
            } else {
                holder.img_more.setVisibility(View.VISIBLE);
                if (holder.ll_bottom_menu != null) {
                    holder.ll_bottom_menu.setVisibility(View.VISIBLE);
                }
            }
            // The model is stored in the view's tag, so the listener reads the row's current model
            // at click time instead of one captured by position.
            holder.img_more.setTag(videoHistoryModel);
            holder.img_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.logEvent(mCtx, "LIST_MORE_CLICK");
                    VideoHistoryModel videoHistoryModel = (VideoHistoryModel) v.getTag();

                    mMenuMore = new PopupMenuMore(mCtx, videoHistoryModel, new PopupMenuMore.IMenuOperatorCallback() {
                        @Override
                        public void onDelete(VideoHistoryModel videoHistoryModel) {
                            // Removes the row from the shared list, refreshes, and also drops the
                            // matching home item when a UrlFragment is linked.
                            mArrayDatas.remove(videoHistoryModel);
                            notifyDataSetChanged();

                            if (mDownloadFragment != null && mDownloadFragment.mUrlFragment != null) {
                                mDownloadFragment.mUrlFragment.removeLastestItemView(videoHistoryModel);
                            }
                        }
                        @Override
                        public void onMovePrivate(VideoHistoryModel videoHistoryModel) {
                            // Only removes the row from this list; the home item is left as it is.
                            mArrayDatas.remove(videoHistoryModel);
                            notifyDataSetChanged();
                        }
                    });
                    mMenuMore.showDialogView(mViewParent);
                }
            });

            // Images and animated GIFs never show a duration. Other types show it only when time
            // is positive.
            if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(videoHistoryModel.media_type)
                    || VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF.equals(videoHistoryModel.media_type) ) {
                holder.tv_time.setVisibility(View.GONE);
            } else {
                if (videoHistoryModel.time > 0) {
                    holder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_time.setVisibility(View.GONE);
                }
            }
            // video click event
            holder.ll_container.setTag(videoHistoryModel);
            holder.ll_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoHistoryModel videoModel = (VideoHistoryModel) v.getTag();
                    // An unfinished row that is not downloading is resumed. Finished or
                    // downloading rows go to navPlayOrPreview, which handles both.
                    if (videoModel.is_download_finished == 0 && !videoModel.is_downloading) {
                        if (mDownloadFragment != null) {
                            mDownloadFragment.continueDownload(videoModel);
                        }
                    } else {
                        navPlayOrPreview(videoModel);
                    }
                }
            });

            // The presence of ll_share marks the layout with the bottom action bar. There the more
            // button is hidden and the bar takes over its actions, and ll_copy, ll_view_on_ins and
            // ll_more are assumed to be present as well.
            if (holder.ll_share != null) {
                holder.img_more.setVisibility(View.GONE);
                holder.ll_share.setTag(videoHistoryModel);
                holder.ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseUtils.logEvent(mCtx, "LIST_MORE_SHARE");
                        VideoHistoryModel videoHistoryModel = (VideoHistoryModel) v.getTag();
                        new PopupMenuMore(mCtx, videoHistoryModel, null).share();
                    }
                });
                holder.ll_copy.setTag(videoHistoryModel);
                holder.ll_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoHistoryModel videoHistoryModel = (VideoHistoryModel) v.getTag();
                        new PopupMenuMore(mCtx, videoHistoryModel, null).copyUrl();
                    }
                });

                holder.ll_view_on_ins.setTag(videoHistoryModel);
                holder.ll_view_on_ins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoHistoryModel videoHistoryModel = (VideoHistoryModel) v.getTag();
                        new PopupMenuMore(mCtx, videoHistoryModel, null).viewOnIns();
                    }
                });

                holder.ll_more.setTag(videoHistoryModel);
                // opens the same menu as the hidden "more" button
                holder.ll_more.setOnClickListener(v -> holder.img_more.performClick());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list falls back to the full bind. The "progress" payload from
            // mHandle refreshes only progress, time and overlay, and the thumbnail, title and
            // listeners stay as the last full bind left them.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                VideoHistoryModel videoHistoryModel = mArrayDatas.get(position);
                holder.tv_progress.setText(String.format("%d%%", (int) (videoHistoryModel.download_percent * 100)));
                holder.circle_progress.setValue(videoHistoryModel.download_percent * 100);
                // Here a missing duration hides tv_time with INVISIBLE, which keeps its space,
                // while the full bind uses GONE.
                if (videoHistoryModel.time > 0) {
                    holder.tv_time.setText(videoHistoryModel.getVideoTime());
                    holder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_time.setVisibility(View.INVISIBLE);
                }

                if (videoHistoryModel.is_download_finished == 1) {
                    holder.view_alpha.setVisibility(View.GONE);
                    holder.circle_progress.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    if (PackageConfigUtils.isPackage1() || PackageConfigUtils.isPackage4()) {
                    }

                    if (videoHistoryModel.isMergeingAV) {
                        holder.tv_progress.setText("100%");
                    }

                } else {
                    holder.view_alpha.setVisibility(View.VISIBLE);
                    holder.circle_progress.setVisibility(View.VISIBLE);
                    holder.tv_progress.setVisibility(View.VISIBLE);
                    // The redownload mark is reset first, so it shows only when the row is not
                    // downloading.
                    holder.img_redownload.setVisibility(View.INVISIBLE);

                    if (!videoHistoryModel.is_downloading) {
                        Log.i(TAG, "waitDownload..." + videoHistoryModel.history_id);
                        holder.img_redownload.setVisibility(View.VISIBLE);
                        holder.tv_progress.setText("");
                    }
                }
            }
        }

        private void navPlayOrPreview(VideoHistoryModel videoModel) {
            // Finished rows open the preview. Downloading and other unfinished rows get an error
            // toast instead.
            if (videoModel.is_download_finished == 1) {
                // Multi-media records skip the file check, because their local_file_path holds a
                // list joined by commas rather than a single path.
                if (videoModel.isMulitiplyMedia()) {
                    FirebaseUtils.logEvent(mCtx, "LIST_VIEW_MULTI");
                } else {
                    // A finished single item whose file is missing shows a toast and stops here,
                    // so no ad and no preview follow.
                    if (!FileUtils.isFileExists(videoModel.local_file_path)) {
                        Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_not_found"));
                        return;
                    }
                    if (videoModel.isVideo()) {
                        FirebaseUtils.logEvent(mCtx, "LIST_VIEW_VIDEO");
                    } else {
                        FirebaseUtils.logEvent(mCtx, "LIST_VIEW_PHOTO");
                    }
                }
                // Opened after the file check above.
                ViewUtils.showFullAdsAndNav(mCtx, true, new ViewUtils.IOnAdsBeforeCallback() {
                    @Override
                    public void onAdsBefore() {
                        MultiplyPreviewActivity.navThis(mCtx, videoModel);
                    }
                    @Override
                    public void onAdsAfter() {
                    }
                    @Override
                    public void onNoShowAds() {
                    }
                });

            } else if (videoModel.is_downloading) {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_is_downloading"));
            } else {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_no_download_finished"));
            }
        }

        private void showPackage2Menu(VideoHistoryModel videoHistoryModel, View anchorView) {
            mPopupMenu = new PopupView(mCtx);
            View view = LayoutInflater.from(mCtx).inflate(R.layout.item_menu_p2, null);
            mPopupMenu.setContentView(view);
            mPopupMenu.showAsDropDown(anchorView);

            LinearLayout ll_copyall = view.findViewById(R.id.ll_copyall);
            LinearLayout ll_delete = view.findViewById(R.id.ll_delete);

            ll_copyall.setOnClickListener( v -> {
                mPopupMenu.dismiss();
                new PopupMenuMore(mCtx, videoHistoryModel, null).copyAll();
            });
            ll_delete.setOnClickListener( v -> {
                mPopupMenu.dismiss();
                new PopupMenuMore(mCtx, videoHistoryModel, null).deleteItem();

                mArrayDatas.remove(videoHistoryModel);
                notifyDataSetChanged();

                if (mDownloadFragment != null && mDownloadFragment.mUrlFragment != null) {
                    mDownloadFragment.mUrlFragment.removeLastestItemView(videoHistoryModel);
                }
            });


        }

        /**
         * Looks up every row view once. The bottom-bar views are null in layouts that lack them,
         * and onBindViewHolder guards them through ll_bottom_menu and ll_share.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_container;
            public TextView tv_title,  tv_size, tv_progress, tv_time, tv_user_name;
            public ImageView img_more, img_thumb, img_media_type, img_redownload;
            public CircleImageView img_profile;
            public View view_alpha;
            public CircleProgressView circle_progress;
            public LinearLayout ll_bottom_menu, ll_share, ll_copy, ll_view_on_ins, ll_more;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
                view_alpha = itemView.findViewById(R.id.view_alpha);
                circle_progress = (CircleProgressView) itemView.findViewById(R.id.circle_progress);

                img_media_type = (ImageView) itemView.findViewById(R.id.img_media_type);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);

                img_profile = (CircleImageView) itemView.findViewById(R.id.img_profile);
                tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);

                img_thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
                tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);

                img_more = (ImageView) itemView.findViewById(R.id.img_more);
                img_redownload = (ImageView) itemView.findViewById(R.id.img_redownload);

                ll_bottom_menu = itemView.findViewById(R.id.ll_bottom_menu);
                ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
                ll_copy = (LinearLayout) itemView.findViewById(R.id.ll_copy);
                ll_view_on_ins = (LinearLayout) itemView.findViewById(R.id.ll_view_on_ins);
                ll_more = (LinearLayout) itemView.findViewById(R.id.ll_more);
            }
        }
    }






    public void showNativeAds() {
        // No native ad for VIP users, and none while the history table is empty.
        if (GlobalSetting.isVip) {
            return;
        }
        int cntHitory = DbViewModel.sharedInstance().staticVideoHistoryCount();
        if (cntHitory == 0) {
            return;
        }
        // A null ad hides the template rather than leaving an old ad on screen.
        UnifiedNativeAd nativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
        if (nativeAd != null) {
            FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY");
            template.setVisibility(View.VISIBLE);

            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                    .build();
            template.setStyles(styles);
            template.setNativeAd(nativeAd);
            // Each display uses the cached ad and starts loading the next one for the following
            // resume.
            GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
        } else {
            template.setVisibility(View.GONE);
        }
    }

    public void showFullScreenAds() {
        // On the first launch, before the rate prompt has been shown, this returns before even
        // logging the entry event. VIP users and the open-ads case return after the event is
        // logged.
        boolean isShowed = DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
        if (GlobalSetting.appLaunchTimes == 0 && !isShowed) {
            return;
        }
        FirebaseUtils.logEvent(mCtx, "HISTORY_ENTRY");
        if (GlobalSetting.isVip) {
            return;
        }
        if (GlobalSetting.isCanShowOpenAds) {
            return;
        }
        // The progress dialog covers a 300 ms pause, after which it closes and the interstitial is
        // shown. When no interstitial is loaded, nothing further happens.
        if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            if (mProgressDlg != null) {
                mProgressDlg.showDialog();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDlg != null) {
                        mProgressDlg.closeProgressDlg();
                    }
                    GoogleAdsUtils.getInstance().showAds();
                    FirebaseUtils.logEvent(mCtx, "ADS_INTERSTITIAL_LIST_DISPLAY");
                }
            }, 300);
        }
    }
}
