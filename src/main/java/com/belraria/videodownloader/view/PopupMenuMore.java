/*
 * Per-item "more" popup for one downloaded history entry. It offers copy URL, copy caption, copy
 * tags, repost, share, view original, gallery sync, a private-folder toggle, delete and cancel.
 * showDialogView inflates the layout through BasePopupView, wires each row, hides rows that don't
 * apply and shrinks the rows when they don't fit the screen. All actions read the shared
 * mVideoHistoryModel. The private toggle and delete report back through mMemuOperCallback, and the
 * caption re-fetch and the list refresh reach other screens as broadcasts.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.thirdpackage.share2.Share2;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.MediaStoreUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

public class PopupMenuMore extends BasePopupView {
    /**
     * The entry that every action reads; the private toggle changes its is_private field in place.
     */
    public VideoHistoryModel mVideoHistoryModel;
    public DialogRepost mDialogRepost;
    /**
     * Delete checks this for null first, but the private toggle calls it directly, so it must be
     * non-null whenever that row can be tapped.
     */
    public IMenuOperatorCallback mMemuOperCallback;
    public PopupMenuMore(Context cxt, VideoHistoryModel his, IMenuOperatorCallback callback) {
        super(cxt);
        this.mVideoHistoryModel = his;
        this.mMemuOperCallback =  callback;
    }



    /**
     * A clipboard failure is caught and printed, so no toast follows it. An empty message also
     * suppresses the toast, which repost relies on.
     */
    private void copyText(String text, String message) {
        ClipboardManager myClipboard = (ClipboardManager) mCtx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("", text);
        try {
            myClipboard.setPrimaryClip(myClip);

            if (!TextUtils.isEmpty(message)) {
                Utility.toastMakeSuccess(mCtx,
                        message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private Uri getSystemUri(String inputPath) {
        Context cxt = MyApplication.getContext();
        ContentResolver cr = cxt.getContentResolver();

        // Queries external files whose display name ends in .jpg, and returns the content URI of
        // the first row, or null when there is no cursor or no row.
        Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"), new String[]{
                        MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DISPLAY_NAME + " like '%" + ".jpg" + "'", null, null);
        Uri result = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                result = MediaStore.Files.getContentUri("external", _id);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }

        return result;
    }

    private void needLoginToCopyCation() {
        // With a stored cookie, a broadcast asks the receiver to re-fetch the caption for this
        // entry; the model travels as an extra. Without a cookie, a dialog offers to log in first.
        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            //下载caption
            //通知主界面
            Intent intent = new Intent();
            intent.putExtra("videoHistory", mVideoHistoryModel);
            intent.setAction("ACTION_RECHECK_URL_COPY_CAPTION");
            mCtx.sendBroadcast(intent);

        } else {
            //需要登录
            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_SHOW");
            new AlertDialog.Builder(mCtx)
                    .setMessage(R.string.need_login_to_copy_cation)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_LOGIN");
                            // 去登录
                            GlobalSetting.isShowDownloadFullScreen = false;
                            InsLoginWebActivity.navThis(mCtx, mVideoHistoryModel,257);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_CANCEL");
                            /* User clicked Cancel */
                        }
                    }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    mCtx.getResources().getColor(R.color.main_color_1));

        }
    }


    public void copyAll() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYALL");
        // This method closes the popup itself, because the copy-all click listener does not.
        dismiss();
        String text;
        if(Utility.isNullOrEmpty(mVideoHistoryModel.media_tags) ){
            //需要重新下取caption
            if(!Utility.isStoriesUrl(mVideoHistoryModel.origin_url)){

                needLoginToCopyCation();
                return;
            }else{
                text = String.format("#repost @%s\r\n",
                        mVideoHistoryModel.user_name);
                copyText(text + "__\r\n"+mVideoHistoryModel.media_tags, StringUtils.getRsString(mCtx, "caption_copyed"));
                return;
            }

        }
        text = String.format("#repost @%s\r\n", mVideoHistoryModel.user_name);

        copyText(text + "__\r\n"+mVideoHistoryModel.media_tags, StringUtils.getRsString(mCtx, "caption_copyed"));

    }

    public void deleteItem() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_DELETE");
        // Only an unfinished download (is_download_finished == 0) has its downloader task cleared
        // by id and path and its progress notification cancelled.
        if (mVideoHistoryModel.is_download_finished == 0) {
            // pause the running download task
            FileDownloader.getImpl().clear(mVideoHistoryModel.download_id, mVideoHistoryModel.local_file_path);
            NotificationManager manager = (NotificationManager) mCtx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            manager.cancel(mVideoHistoryModel.notify_id);
        }
        // Order: the database row, then the media store entry, then the toast, and last the
        // callback so the caller can update its list.
        DbViewModel.sharedInstance().delVideoHistory(mVideoHistoryModel.history_id);
        MediaStoreUtils.deleteFromMediaStore(mCtx, mVideoHistoryModel);
        Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "has_delete"));
        if(mMemuOperCallback != null){
            mMemuOperCallback.onDelete(mVideoHistoryModel);
        }
    }

    public DialogRepost getDialogRepost() {
        return mDialogRepost;
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.popup_view_menu_more, null);
    }

    /**
     * Does not dismiss; its click listener closes the popup first.
     */
    public void copyUrl() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYURL");
        copyText(mVideoHistoryModel.origin_url, StringUtils.getRsString(mCtx, "toast_copy_url"));
    }

    /**
     * Copies the same caption format as copyAll, without a toast because the message is empty,
     * before the share sheet opens. The caption is then already on the clipboard for pasting, and
     * a separate "copied" notice is shown afterwards.
     */
    public void repost() {

        String text = String.format("#repost @%s\r\n",
                mVideoHistoryModel.user_name);

        String caption = text + "__\r\n" + mVideoHistoryModel.media_tags;

        copyText(caption, "");

        InstagramRepostShareUtils.showShare(mCtx, mVideoHistoryModel);
        ViewUtils.showCopiedToClipboard(mCtx);
    }

    public void share() {
        // Only is_download_finished == 1 can share; any other value shows the not-finished toast.
        if (mVideoHistoryModel.is_download_finished == 1) {
            try {
                // local_file_path can hold several paths separated by commas. For example,
                // "a.jpg,b.jpg" gives two URIs and a multi-file share, while a single path gets a
                // MIME type chosen from media_type.
                String[] files = mVideoHistoryModel.local_file_path.split("[,]");
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String path : files) {
                        // The FileProvider authority is the package name plus ".fileprovider". Any
                        // exception aborts the share with the file-not-found toast.
                        Uri uri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", new File(path));
                    uris.add(uri);
                }
                Share2.Builder build = new Share2.Builder((Activity) mCtx);
                build.setTitle(StringUtils.getRsString(mCtx, "app_name_1"));
                build.setContentType("*/*");
                if (files.length == 1) {
                    build.setShareFileUri(uris.get(0));
                    if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mVideoHistoryModel.media_type)) {
                        build.setContentType("video/*");

                    } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mVideoHistoryModel.media_type)) {
                        build.setContentType("image/*");
                    } else {
                        build.setContentType("*/*");
                    }
                } else {
                    build.setShareFileUris(uris);
                }
                build.build().shareBySystem();

            } catch (Exception e) {
                e.printStackTrace();
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_not_found"));
            }
        } else {
            Utility.toastMakeError(mCtx,
                    StringUtils.getRsString(mCtx, "file_no_download_finished"));
        }

    }

    @Override
    public void showDialogView(View root) {
        // Shown with a fully transparent background colour.
        super.showDialogView(root,"#00000000");
        // The area outside the menu items closes the popup when tapped.
        mView.findViewById(R.id.view_alpha).setOnClickListener(
                (extra) -> {
                    dismiss();

                }
        );

        LinearLayout repost = (LinearLayout) mView.findViewById(R.id.ll_repost);
        mView.findViewById(R.id.ll_copyurl).setOnClickListener(
                (extra) -> {
                    dismiss();

                    copyUrl();
                });

        mView.findViewById(R.id.ll_copyall).setOnClickListener(
                (extra) -> {
                    // No dismiss here, because copyAll dismisses itself.
                    copyAll();
                });

        LinearLayout copyTags = (LinearLayout) mView.findViewById(R.id.ll_copytags);

        // The copy-tags row is hidden when the entry has no tags.
        if(Utility.isNullOrEmpty(mVideoHistoryModel.getTags())){
            copyTags.setVisibility(View.GONE);
        }
        copyTags.setOnClickListener(
                (extra) -> {
                    dismiss();

                    FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYTAGS");

                    copyText(mVideoHistoryModel.getTags(),StringUtils.getRsString(mCtx, "copyed_tags"));
                }
        );

        repost.setOnClickListener(
                (extra) -> {
                    dismiss();
                    FirebaseUtils.logEvent(mCtx, "LIST_MORE_REPOST");
                    repost();
                }
        );

        mView.findViewById(R.id.ll_share).setOnClickListener(
                (extra) -> {
                    dismiss();

                    share();
                }
        );

        LinearLayout viewOnIns = (LinearLayout) mView.findViewById(R.id.ll_view_on_ins);
        viewOnIns.setOnClickListener((extra) -> {
            dismiss();
            viewOnIns();
                }
        );

        mView.findViewById(R.id.ll_sync_gallery).setOnClickListener(
                (extra) -> {
                    dismiss();
                    MediaStoreUtils.syncGalley(mCtx, mVideoHistoryModel, false);
                }
        );

        LinearLayout movePrivate = (LinearLayout) mView.findViewById(R.id.ll_move_to_private);
        // Not every layout has this row, hence the null check.
        if (movePrivate != null) {
            movePrivate.setOnClickListener(
                    (extra) -> {
                        dismiss();

                        // The toggle sets 1 to 0 and any other value to 1.
                        int newStatus = 0;
                        if (mVideoHistoryModel.is_private == 1) {
                            newStatus = 0;
                            FirebaseUtils.logEvent(mCtx, "PRIVATE_REMOVEFROM_PRIVATEFOLDER");

                        } else {
                            newStatus = 1;
                            FirebaseUtils.logEvent(mCtx, "PRIVATE_MOVETO_PRIVATEFOLDER");

                        }
                        // move private
                        DbViewModel.sharedInstance().moveToPrivate(
                                mVideoHistoryModel.history_id, newStatus);
                        // The in-memory model is updated to match the database before the callback
                        // and the refresh broadcast, so both see the new status.
                        mVideoHistoryModel.is_private = newStatus;
                        mMemuOperCallback.onMovePrivate(mVideoHistoryModel);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_HISTORY_LIST");
                        mCtx.sendBroadcast(intent);
                    });
        }
        // The label changes to "move out" only for private entries; otherwise the layout's text is
        // kept.
        TextView moveOutPrivate = (TextView) mView.findViewById(R.id.tv_move_private);
        if (moveOutPrivate != null) {
            if (mVideoHistoryModel.is_private == 1) {
                moveOutPrivate.setText(
                        mCtx.getResources().getString(R.string.move_out_private));
            }

        }

        mView.findViewById(R.id.ll_delete).setOnClickListener(
                (extra) -> {
                    dismiss();
                    deleteItem();
                });

        LinearLayout llCancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
        if (llCancel != null) {
            llCancel.setOnClickListener((extra) -> {
                        dismiss();
                    }
            );
        }
        String url = Utility.getSafeString(mVideoHistoryModel.origin_url);

        // The repost and view-original rows stay visible only when the origin URL contains
        // instagram.com.
        if(!url.contains("instagram.com")){
            repost.setVisibility(View.GONE);
            viewOnIns.setVisibility(View.GONE);
        }

        // Closing the popup restores full window alpha.
        getDlg().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                setBackgroundAlpha((Activity) mCtx, 1f);
            }
        });

        // Counts the visible LinearLayout rows. If count × 64dp is more than 92% of the screen
        // height, each row gets an equal share of that height. For example, on a 1600px screen at
        // density 2, 12 rows need 1536px, which is more than 1472px, so each row becomes 122px.
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.ll_container);
        if (container != null) {

            int count = 0;
            for (int i =0; i < container.getChildCount(); i ++){
                View view = container.getChildAt(i);
                if(view instanceof LinearLayout && view.getVisibility() == View.VISIBLE){
                    count += 1;
                }

            }

            int heightScreen =        (int)(mCtx.getResources().getDisplayMetrics().heightPixels * 0.92f );

            if(Utility.dip2px(mCtx, 64)*count > heightScreen){
                //需要重新计算高度

                float h = (heightScreen*1.0f / count)*1.0f;
                for (int i =0; i < container.getChildCount(); i ++){
                    View view = container.getChildAt(i);
                    if(view instanceof LinearLayout  && view.getVisibility() == View.VISIBLE){
                        ViewGroup.LayoutParams params;
                        params = view.getLayoutParams();
                        params.height = (int)h;
                    }

                }
            }
        }
    }

    /**
     * Opens the post in the in-app web view when the package com.instagram.android is not
     * installed. Otherwise it sends an ACTION_VIEW intent limited to that package, and ignores any
     * exception from starting it.
     */
    public void viewOnIns() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_VIEWINS");
        if(!Utility.isInstallSomeApp(mCtx,"com.instagram.android")){
            //use web view
            WebActivity.navThis(mCtx, mVideoHistoryModel.origin_url, "instagram");
        }else{
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setPackage("com.instagram.android");
            intent1.setData(Uri.parse(mVideoHistoryModel.origin_url));
            try {
                mCtx.startActivity(intent1);
            }catch (Exception ex){

            }
        }
    }

    /**
     * Lets the list owner react after an entry is deleted or its private status changes.
     */
    public interface IMenuOperatorCallback{
        void onDelete(VideoHistoryModel history);
        void onMovePrivate(VideoHistoryModel history);
    }
}
