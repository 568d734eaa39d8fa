/*
 * Shows one local image file, given as a path in the fragment arguments, in a zoomable PhotoView
 * and loads it with Glide.
 */
package com.belraria.videodownloader.activity.fragmentmedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.thirdpackage.photoview.PhotoView;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;

@ContentView(R.layout.fragment_media_image)
public class MediaImageFragment extends BaseFragment {

    /**
     * The path goes into the arguments Bundle under "filePath", where initControl reads it back
     * with getString.
     */
    public static BaseFragment newInstance(String szFilePath) {
        MediaImageFragment f = new MediaImageFragment();
        Bundle data = new Bundle();
        data.putSerializable("filePath", szFilePath);
        f.setArguments(data);
        return f;
    }

    @ViewInject(R.id.photo_view)
    public PhotoView photo_view;

    public String mszFilePath;

    @Override
    public View setView(LayoutInflater inflater) {
        ViewInjector injector = x.view();
        return injector.inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        mszFilePath = getArguments().getString("filePath");
    }

    @Override
    public void initData(View view) {
        // The suffix check is case-sensitive, so "clip.gif" is loaded as an animated GIF, while
        // "clip.GIF" takes the static path and shows a single frame.
        if(mszFilePath.endsWith("gif")) {
            Glide.with(mCtx).asGif().load(new File(mszFilePath)).into(photo_view);
        } else {
            Glide.with(mCtx).load(new File(mszFilePath)).into(photo_view);
        }
    }

    @Override
    public String getTitle() {
        // Returns null because this page provides no title.
        return null;
    }
}
