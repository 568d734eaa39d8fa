package com.belraria.videodownloader.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.c.a.b_2;
import b.c.a.g_2;
import b.c.a.l.a;
import b.c.a.l.u.k;
import b.c.a.l.u.r;
import b.c.a.p.f_2;
import b.c.a.p.j.h_2;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.io.File;

public class ImageLoadingUtils {

    public static Handler mHandle = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            ImageView imageView = (ImageView) msg.obj;
            String oldtag = Utility.getSafeString(imageView.getTag());
            String[] intn = oldtag.split("[,]");
            if(intn.length > 0){
                String szFilenameLocal = intn[0];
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


    public static void loadingImageWithVideoUrl(ImageView imageView, String szImagePath) {
        if (TextUtils.isEmpty(szImagePath)) {
            imageView.setImageResource(R.mipmap.image_loading);
        } else {
            try {

                g_2 requestBuilder = b_2.d(imageView.getContext()).j();
                requestBuilder.G = szImagePath;
                requestBuilder.J = true;
                ((g_2) ((g_2) ((g_2) ((g_2) requestBuilder.e(k.a_4)).b()).j(R.mipmap.image_loading)).f(R.mipmap.image_loading)).y(imageView);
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

            if(szImagePath.startsWith("http")) {
                Uri uri = Uri.parse(szImagePath);
                g_2 requestBuilder = b_2.d(MyApplication.getContext()).j();
                requestBuilder.G=uri;
                requestBuilder.J = true;
                g_2 croppedBuilder = (g_2) requestBuilder.b();
                // replace any listeners with this one
                croppedBuilder.H = null;
                croppedBuilder.t(new f_2<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable r e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                            if (!TextUtils.isEmpty(szFilenameLocal)) {
                                Message message = new Message();
                                imageView.setTag(szFilenameLocal);
                                message.obj = imageView;
                                mHandle.sendMessage(message);
                            }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, h_2<Drawable> target, a dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                ((g_2) ((g_2) croppedBuilder.e(k.a_4)).j(R.mipmap.image_loading)).y(imageView);
            }else {
                File uri = new  File (szImagePath);

                g_2 requestBuilder = b_2.d(MyApplication.getContext()).j();
                requestBuilder.G=uri;
                requestBuilder.J = true;
                ((g_2) ((g_2) requestBuilder.b()).j(R.mipmap.image_loading)).y(imageView);
            }
        }
    }
}
