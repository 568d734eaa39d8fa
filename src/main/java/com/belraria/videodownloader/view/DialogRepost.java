/*
 * Shows a popup anchored to a view that offers to repost a downloaded file. The two-argument
 * showDialogView shows the popup and then stores the VideoHistoryModel, which the feed row's click
 * reads later, so the model must be set before that tap. The feed row sends the model's local file
 * as an image to the Instagram package through a chooser, or shows an error toast when that app is
 * not installed.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogRepost extends BasePopupView {
    public DialogRepost(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_repost, null);
    }

    @Override
    public void showDialogView(View anchorView) {
        // super inflates and shows the popup, so mView exists before the rows are looked up.
        super.showDialogView(anchorView);

        LinearLayout ll_feed = mView.findViewById(R.id.ll_feed);
        ll_feed.setOnClickListener(v -> {
            test();
        });

        LinearLayout ll_stories = mView.findViewById(R.id.ll_stories);
        ll_stories.setOnClickListener(v -> {

        });
    }

    private void test() {
        // Sharing is attempted only when the Instagram package is installed; otherwise an error
        // toast is shown.
        if (Utility.isInstallSomeApp(mCtx, "com.instagram.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The content URI comes from this app's FileProvider, whose authority is the package
            // name plus ".fileprovider"; getUriForFile throws IllegalArgumentException for a path
            // its configured roots do not cover.
            Uri instagramUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", new File(mVideoHistoryModel.local_file_path));
            intent.putExtra(Intent.EXTRA_STREAM, instagramUri);

            PackageManager manager = mCtx.getPackageManager();
            List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, 0);
            ArrayList<Intent> targetSharedIntentList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String thisPackageName = resolveInfo.activityInfo.packageName;
                if (thisPackageName.equals("com.instagram.android")) {
                }
            }
            Intent targetShared = new Intent(Intent.ACTION_SEND);
            targetShared.setPackage("com.instagram.android");
            targetShared.setType("image/*");
            targetShared.putExtra(Intent.EXTRA_STREAM, instagramUri);

            targetSharedIntentList.add(targetShared);

            // remove(0) takes the only list entry as the chooser's main intent, leaving an empty
            // list as EXTRA_INITIAL_INTENTS.
            Intent openInChooser = Intent.createChooser(targetSharedIntentList.remove(0), "share to");
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetSharedIntentList);
            mCtx.startActivity(openInChooser);
        } else {
            Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "no_install_ins"));
        }
    }

    public void showDialogView(View anchorView, VideoHistoryModel videoHistoryModel) {
        showDialogView(anchorView);
        // Set after the popup is shown; this is enough because test() reads the field only on a
        // later tap.
        mVideoHistoryModel = videoHistoryModel;
    }

    public VideoHistoryModel mVideoHistoryModel;
}
