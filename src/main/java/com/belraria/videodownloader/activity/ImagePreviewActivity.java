/*
 * Shows one local image file in a zoomable PhotoView, loaded by Glide. navThis passes the path as
 * the "filePath" extra, onBaseCreate reads it, and initControl checks that the file exists before
 * loading it.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;

import org.xutils.x;

import com.bumptech.glide.Glide;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.thirdpackage.photoview.PhotoView;
import com.belraria.videodownloader.utils.FileUtils;
import com.belraria.videodownloader.utils.Utility;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;

@ContentView(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseFragmentActivity {

    public static void navThis(Context context, String filePath) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @ViewInject(R.id.photo_view)
    public PhotoView photo_view;

    public String mszFilePath;

    @Override
    public void initControl() {
        setStatusTitle("图片预览");
        // If the file is missing, an error toast is shown and the activity stays open with an
        // empty view.
        if (!FileUtils.isFileExists(mszFilePath)) {
            Utility.toastMakeError(mCtx, "文件不存在!");
            return;
        }
        // The suffix test is case-sensitive and has no dot, so "a.GIF" takes the static branch,
        // while any path ending in "gif" takes the animated one.
        if (mszFilePath.endsWith("gif")) {
            Glide.with(mCtx)
                    .asGif()
                    // 设置要加载的文件
                    .load(new File(mszFilePath))
                    .into(photo_view);
        } else {
            // For other files Glide picks the decoder itself; asGif above forces an animated
            // drawable so the GIF plays.
            Glide.with(mCtx)
                    // 设置要加载的文件
                    .load(new File(mszFilePath))
                    .into(photo_view);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBaseCreate() {
        x.view().inject(this);
        // The key must match the one navThis writes. Without the extra the path is null.
        mszFilePath = mIntent.getStringExtra("filePath");
    }
}
