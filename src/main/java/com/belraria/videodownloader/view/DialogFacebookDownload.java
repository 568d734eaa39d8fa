package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The download dialog for Facebook videos, itself the chooser: a picked item is downloaded at once,
 * as MainActivity.navDownload's own pick does for one item.
 */
public class DialogFacebookDownload extends DialogDownload {

    public DialogFacebookDownload(Context ctx) {
        // Only valid when ctx is a MainActivity; the casts run when an item is picked.
        super(ctx, model -> {
            ((MainActivity) ctx).view_red_dot.setVisibility(View.VISIBLE);
            ((MainActivity) ctx).mDownloadFragment.insertAndDownload(model);
        });
    }

    /**
     * Shows list, or when it is null a single mp4 item for videoUrl. videoId is not used.
     */
    public static void showDialog(Context ctx, String videoUrl, String videoId, List<VideoHistoryModel> list) {
        // Null list: a single mp4 item for videoUrl with an empty origin_url.
        if (list == null) {
            VideoHistoryModel model = new VideoHistoryModel();
            model.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
            model.origin_url = "";
            model.video_url = videoUrl;
            list = new ArrayList<>();
            list.add(model);
        }
        // ctx must be an Activity; its decor view is the anchor for the chooser.
        new DialogFacebookDownload(ctx).showView(((Activity) ctx).getWindow().getDecorView(), list);
    }
}
