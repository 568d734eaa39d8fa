/*
 * Shows a dialog after a download that describes one saved media record. It shows thumbnails, the
 * author, the title, a media-type badge and, for videos, the duration, along with action rows to
 * view, delete, copy the link, repost and share. Each action logs a Firebase event and then hands
 * off to PopupMenuMore or MultiplyPreviewActivity. showDialogView stores the model and ad flag,
 * calls the inherited show, binds views and listeners in mView, and ends with setAds. setAds fills
 * the native ad template when the model allows ads and GoogleAdsUtils holds one, then starts
 * loading the next ad.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.ArrayList;

public class DialogAds extends BaseDialogView {
    /**
     * Bound in showDialogView and read by setAds; it is null before the first show.
     */
    public TemplateView        template;

    public ArrayList<VideoHistoryModel> mArrayDatas = null;
    public DownloadFragment.VideoHistoryAdapter mAdapterVideoHistory;
    public VideoHistoryModel mVideoHistoryModel = null;
    public TextView            tv_ads;
    /**
     * Copied from the model on each show. It gates setAds and the close broadcast on item click.
     */
    public boolean             mHasAds  = true;
    public boolean             mIsDownloadSuccess;
    public DialogAds(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_ads_new,null);
        return view;
    }

    public LinearLayout ll_repost, ll_edit, ll_delete, ll_copy_link, ll_share_1;
    public LinearLayout ll_bottom_menu_1;
    public RecyclerView rv_lastest;

    /**
     * videoHistoryModel and its local_file_path must be non-null, because contains is called on
     * the path before anything else.
     */
    public void showDialogView(VideoHistoryModel videoHistoryModel, boolean isDownloadSuccess) {
        mIsDownloadSuccess = isDownloadSuccess;
        mHasAds = videoHistoryModel.has_dialog_ads;
        FirebaseUtils.logEvent(mCtx,"NATIVE_NEWDLG_DISPLAY");
        if (videoHistoryModel.local_file_path.contains(".mp4")) {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_HAVEVIDEO");
        } else {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_NOVIDEO");
        }
        this.mVideoHistoryModel = videoHistoryModel;
        // Every lookup below reads mView, so binding waits for the inherited show. If mView is
        // still null, nothing is bound and no ad is attempted.
        super.showDialogView();
        if (mView == null)
            return;
        template = mView.findViewById(R.id.my_template);
        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        // The container gets 80% of the screen width; for example, a 1080 px screen gives 864 px.
        ll_container.getLayoutParams().width = (int) (mCtx.getResources().getDisplayMetrics().widthPixels*0.8f);
        // Dismisses first, then opens the preview. When the record carries no dialog ads, it also
        // broadcasts ACTION_CLOSE_FREESTORY_DIALOG.
        mView.findViewById(R.id.ll_container_item).setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_CLICK_VIEW");
            DialogAds.this.dismiss();
            MultiplyPreviewActivity.navThis(mCtx,mVideoHistoryModel);
            if (!mHasAds) {
                Intent intent = new Intent();
                intent.setAction("ACTION_CLOSE_FREESTORY_DIALOG");
                mCtx.sendBroadcast(intent);
            }
        });
        tv_ads = mView.findViewById(R.id.tv_ads);

        mView.findViewById(R.id.img_close).setOnClickListener((view) -> {
            DialogAds.this.dismiss();
        });

        TextView tv_saved = mView.findViewById(R.id.tv_saved);
        // Only MP4 counts as video here; any other media_type, including null, shows the image
        // text.
        if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(videoHistoryModel.media_type)) {
            tv_saved.setText(R.string.has_saved_video);
        } else {
            tv_saved.setText(R.string.has_saved_image);
        }

        ImageView img_thumb = mView.findViewById(R.id.img_thumb);
        ImageLoadingUtils.loadingImage(img_thumb, mVideoHistoryModel.thumb_url);
        ImageView img_cover = mView.findViewById(R.id.img_cover);
        ImageLoadingUtils.loadingImage(img_cover, mVideoHistoryModel.thumb_url);
        ImageView img_profile = mView.findViewById(R.id.img_profile);
        ImageLoadingUtils.loadingImage(img_profile, mVideoHistoryModel.user_profile_url);

        TextView tv_user_name = mView.findViewById(R.id.tv_user_name);
        tv_user_name.setText(Utility.getSafeString(mVideoHistoryModel.user_name));
        TextView tv_title = mView.findViewById(R.id.tv_title);
        tv_title.setText(Utility.getSafeString(mVideoHistoryModel.getTitle()));

        ImageView img_media_type = mView.findViewById(R.id.img_media_type);
        // Badge rules: video with several media shows the multiple icon, and a single video shows
        // the video icon. Image with several media shows the multiple icon, and a single image
        // hides the badge with INVISIBLE, which keeps its space. The multiple type always shows
        // the multiple icon. Any other type leaves the layout default.
        if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mVideoHistoryModel.media_type)) {
            if (mVideoHistoryModel.getMediaCount() > 1) {
                img_media_type.setImageResource(R.mipmap.multiply_media);
            } else {
                img_media_type.setImageResource(R.mipmap.video);
            }
        } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mVideoHistoryModel.media_type)) {
            if (mVideoHistoryModel.getMediaCount() > 1) {
                img_media_type.setImageResource(R.mipmap.multiply_media);
            } else {
                img_media_type.setVisibility(View.INVISIBLE);
            }
        } else if (VideoHistoryModel.MEDIA_TYPE_MUTIPLY.equals(mVideoHistoryModel.media_type)) {
            img_media_type.setImageResource(R.mipmap.multiply_media);
        }

        // The duration label is only made visible for MP4 records.
        if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mVideoHistoryModel.media_type)) {
            TextView tv_time = mView.findViewById(R.id.tv_time);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(mVideoHistoryModel.getVideoTime());
        }

        ll_bottom_menu_1 = mView.findViewById(R.id.ll_bottom_menu_1);
        ll_delete = mView.findViewById(R.id.ll_delete);
        ll_copy_link = mView.findViewById(R.id.ll_copy_link);
        ll_repost = mView.findViewById(R.id.ll_repost);
        ll_share_1 = mView.findViewById(R.id.ll_share_1);
        ll_edit = mView.findViewById(R.id.ll_edit);
        // Closes this dialog before PopupMenuMore runs the delete. onDelete refreshes the list
        // only if the static DownloadFragment.mDownloadFragment is set, and onMovePrivate does
        // nothing.
        ll_delete.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_CLICK_DELETE");
            DialogAds.this.dismiss();
            PopupMenuMore menuMore = new PopupMenuMore(mCtx, mVideoHistoryModel, new PopupMenuMore.IMenuOperatorCallback() {
                @Override
                public void onDelete(VideoHistoryModel model) {
                    if (DownloadFragment.mDownloadFragment != null) {
                        DownloadFragment.mDownloadFragment.removeAndRefresh(model);
                    }
                }
                @Override
                public void onMovePrivate(VideoHistoryModel data) {

                }
            });
            menuMore.deleteItem();
        });

        // Each of these actions builds a throwaway PopupMenuMore with a null callback, so only the
        // single action call matters. The dialog stays open for all of them except delete.
        ll_edit.setOnClickListener((view) -> {
            PopupMenuMore menuMore = new PopupMenuMore(mCtx, mVideoHistoryModel, null);
            menuMore.repost();
        });

        ll_copy_link.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"NATIVE_NEWDLG_CLICK_COPYURL");
            PopupMenuMore menuMore = new PopupMenuMore(mCtx, mVideoHistoryModel, null);
            menuMore.copyUrl();
        });

        ll_repost.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"NATIVE_NEWDLG_CLICK_REPOST");
            PopupMenuMore menuMore = new PopupMenuMore(mCtx, mVideoHistoryModel, null);
            menuMore.repost();
        });

        ll_share_1.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_CLICK_SHARE");
            PopupMenuMore menuMore = new PopupMenuMore(mCtx, mVideoHistoryModel, null);
            menuMore.share();
        });
        // Runs last so that template is already bound from mView.
        setAds();
    }

    /**
     * Returns early when the model disallows ads or GoogleAdsUtils reports no cached unified
     * native ad.
     */
    private void setAds() {
        if (!mHasAds)
            return;

        if (!GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            return;
        }

        LinearLayout ll_ads_container = (LinearLayout) mView.findViewById(R.id.ll_ads_container);
        UnifiedNativeAd ad = null;
        boolean bActivatedAds = false;
        // When a second cached ad is reported, the exit-ad slot is shown; otherwise the regular
        // slot is used. bActivatedAds records which slot was used so the matching reload runs
        // after display.
        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAdsTwo() ) {
            FirebaseUtils.logEvent(mCtx,"DOWNLOAD_OKDLG_SHOW_EXITONE");
            ad = GoogleAdsUtils.getInstance().getUnifiedNativeExitAd();
            bActivatedAds = true;
        } else {
            FirebaseUtils.logEvent(mCtx,"DOWNLOAD_OKDLG_SHOW_ONLYONE");
            ad = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
            bActivatedAds = false;
        }

        // The getter may still return null after the check above. In that case only the NOADS
        // event is logged and the container keeps its layout visibility.
        if (ad != null) {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_WITHADS");
            ll_ads_container.setVisibility(View.VISIBLE);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            // media_view is looked up inside the template, so the template layout must contain
            // that id.
            MediaView mediaView = template.findViewById(R.id.media_view);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            template.setVisibility(View.VISIBLE);
            template.setStyles(styles);
            template.setNativeAd(ad);
            // Reloads the same slot that was just consumed: the exit slot or the regular slot.
            if (bActivatedAds) {
                GoogleAdsUtils.getInstance().loadNextNativeExitAds(mCtx);
            } else {
                GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx,true);
            }
        } else {
            FirebaseUtils.logEvent(mCtx,"DOWNLOADOK_DLG_NOADS");
        }
    }

    /**
     * Returns the context passed to the constructor.
     */
    public Context getContext() {
        return mCtx;
    }
}
