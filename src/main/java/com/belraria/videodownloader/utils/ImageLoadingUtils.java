/*
 * Loads thumbnails into ImageViews with Glide from a remote URL, a local file path or a video
 * file, showing a shared loading placeholder. loadingImage chooses by the string: empty shows the
 * placeholder, a .mp4 suffix goes to the video loader, an http prefix loads the URI, and anything
 * else is read as a File. When a remote load fails and a local filename was given, the view goes
 * to the static handler, which reloads it from that file and updates the stored thumbnail through
 * DbViewModel.
 */
package com.belraria.videodownloader.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.io.File;

public class ImageLoadingUtils {

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * that thread needs a Looper; each message carries an ImageView whose tag holds the local path
     * before any comma, and a missing file leaves the view unchanged.
     */
    public static Handler mHandle = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            ImageView imageView = (ImageView) msg.obj;
            String oldtag = Utility.getSafeString(imageView.getTag());
            // Example: the tag "/data/clip.mp4" has one part; if that file exists, the .mp4 suffix
            // sends it to the video loader, and the database update gets the local path and the
            // whole tag.
            String[] parts = oldtag.split("[,]");
            if(parts.length > 0){
                String szFilenameLocal = parts[0];
                if(FileUtils.isFileExists(szFilenameLocal))
                {
                    if(szFilenameLocal.endsWith(".mp4"))
                        ImageLoadingUtils.loadingImageWithVideoUrl(imageView,szFilenameLocal);
                    else
                        ImageLoadingUtils.loadingImage(imageView,szFilenameLocal, "");

                    DbViewModel.sharedInstance().updateThumbUrlByLocalPath(szFilenameLocal,oldtag);
                }
            }
            super.handleMessage(msg);
        }


    };
    public static void loadingImage(ImageView imageView, String szImagePath) {
        loadingImage(imageView,szImagePath,"");
    }


    /**
     * Lets Glide resolve the source from the string and cache all variants on disk; the
     * placeholder also serves as the error image, and exceptions thrown while building the request
     * are logged and swallowed.
     */
    public static void loadingImageWithVideoUrl(ImageView imageView, String szImagePath) {
        if (TextUtils.isEmpty(szImagePath)) {
            imageView.setImageResource(R.mipmap.image_loading);
        } else {
            try {

                RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext()).load(szImagePath);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(imageView);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    public static void loadingImage(ImageView imageView, String szImagePath,final String szFilenameLocal) {
        if (TextUtils.isEmpty(szImagePath)) {
            imageView.setImageResource(R.mipmap.image_loading);
        } else {

            if(szImagePath.endsWith(".mp4")) {
                loadingImageWithVideoUrl(imageView, szImagePath);
                return;
            }

            // Only strings starting with http count as remote; anything else, content URIs
            // included, falls through to the File branch.
            if(szImagePath.startsWith("http")) {
                Uri uri = Uri.parse(szImagePath);
                RequestBuilder<Drawable> requestBuilder = Glide.with(MyApplication.getContext()).load(uri);
                RequestBuilder<Drawable> croppedBuilder = requestBuilder.centerCrop();
                // replace any listeners with this one
                croppedBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (!TextUtils.isEmpty(szFilenameLocal)) {
                                Message message = new Message();
                                // The tag is overwritten with the local filename so that the
                                // handler can read it back from the view.
                                imageView.setTag(szFilenameLocal);
                                message.obj = imageView;
                                mHandle.sendMessage(message);
                            }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                croppedBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_loading).into(imageView);
            }else {
                File file = new  File (szImagePath);

                RequestBuilder<Drawable> requestBuilder = Glide.with(MyApplication.getContext()).load(file);
                requestBuilder.centerCrop().placeholder(R.mipmap.image_loading).into(imageView);
            }
        }
    }
}
