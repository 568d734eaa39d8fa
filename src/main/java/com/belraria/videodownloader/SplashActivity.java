package com.belraria.videodownloader;

import android.content.Intent;

import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.PushExtraParamsModel;

/**
 * Launcher: the tutorial on first launch, MainActivity otherwise. The first-launch flag stays set
 * until MainActivity opens, because the tutorial's last page reads it to open MainActivity.
 */
public class SplashActivity extends BaseFragmentActivity {

    @Override
    public void onBaseCreate() {
    }

    @Override
    public void initControl() {
    }

    @Override
    public void initData() {
        // A tapped push notification brings its data as extras; MainActivity consumes them.
        String action = mIntent.getStringExtra("action");
        if (!Utility.isNullOrEmpty(action)) {
            PushExtraParamsModel push = new PushExtraParamsModel();
            push.action = action;
            push.url = mIntent.getStringExtra("url");
            push.title = mIntent.getStringExtra("title");
            // Kept globally because the tutorial path gets no extras; MainActivity's handleIntent
            // reads and clears it.
            GlobalSetting.pushExtraParamsModel = push;
        }
        if (SpUtils.isFirstLuanch(mCtx)) {
            HowToUsedActivity.navThis(mCtx);
        } else {
            Intent toMain = new Intent(mCtx, MainActivity.class);
            // Only "params" is forwarded; the tutorial path drops it, and the push url travels
            // through GlobalSetting instead.
            toMain.putExtra("params", mIntent.getSerializableExtra("params"));
            startActivity(toMain);
        }
        // Finished in every case, so back never returns to the splash.
        finish();
    }
}
