/*
 * Shares a downloaded item straight to the Instagram app. showShare stops with an error toast when
 * Instagram is not installed or the item has no local path. Otherwise it splits local_file_path on
 * commas: one path becomes an ACTION_SEND typed as video or image, and several become an
 * ACTION_SEND_MULTIPLE of any type. Files are exposed through the app's FileProvider, and the
 * intent is pinned to Instagram and opened through a chooser.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

public class InstagramRepostShareUtils {

    public static void showShare(Context c, VideoHistoryModel videoHistoryModel) {
        if ( Utility.isInstallSomeApp(c, "com.instagram.android") == false ) {
            Utility.toastMakeError(c, StringUtils.getRsString(c, "no_install_ins"));
            return;
        }

        if ( Utility.isNullOrEmpty(videoHistoryModel.local_file_path) ) {
            Utility.toastMakeError(c, StringUtils.getRsString(c, "file_not_found"));
            return;
        }

        // One path gives one item, while "a.mp4,b.jpg" gives two and takes the multiple-file
        // branch.
        String strItems[] = videoHistoryModel.local_file_path.split("[,]");
        Intent shareIntent = new Intent();
        if ( strItems.length == 1 ) {
            try {
                File file = new File(videoHistoryModel.local_file_path);
                // The authority is the package name plus ".fileprovider" and must match the app's
                // declared provider; otherwise getUriForFile throws and the error toast is shown.
                Uri imageUri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);

                shareIntent.setAction(Intent.ACTION_SEND);
                // A media type other than MP4 or image leaves the intent type unset.
                if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(videoHistoryModel.media_type)) {
                    shareIntent.setType("video/*");
                } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(videoHistoryModel.media_type)) {
                    shareIntent.setType("image/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            catch (Exception e) {
                e.printStackTrace();
                Utility.toastMakeError(c, StringUtils.getRsString(c, "file_not_found"));
                return;
            }
        }
        else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");

            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String strItem: strItems) {
                try {
                    File file = new File(strItem);
                    // A path that cannot become a URI is skipped, and the share goes ahead with
                    // the rest.
                    uris.add(FileProvider.getUriForFile(c,  c.getPackageName() + ".fileprovider", file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        shareIntent.setPackage( "com.instagram.android");
        ArrayList<Intent> targetShareIntents=new ArrayList<Intent>();
        targetShareIntents.add(shareIntent);
        // The single intent is removed from the list to become the chooser's target, so the
        // initial-intents extra is an empty list.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "share to");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents);
        c.startActivity(chooserIntent);
    }

}
