/*
 * Hosts SettingFragment inside fl_content under the settings title; it is opened with a plain
 * startActivity, so no result comes back. initControl creates the fragment and initData adds it,
 * so initControl must run first or the transaction gets null.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.fragment.SettingFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_p9)
public class P9SettingActivity extends BaseFragmentActivity {

    @ViewInject(R.id.fl_content)
    public FrameLayout fl_content;

    public SettingFragment mFragmentSetting;


    public static void navThis(Context ctx) {
        Intent i = new Intent(ctx, P9SettingActivity.class);
        ctx.startActivity(i);
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(this);
    }

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.menu_settings));


        // One instance is kept in the field so that initData commits this same fragment.
        mFragmentSetting = new SettingFragment();
    }

    @Override
    public void initData() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so running initData again still
        // leaves a single settings fragment.
        transaction.replace(R.id.fl_content, mFragmentSetting);
        transaction.show(mFragmentSetting);
        // Commits even after the state has been saved. The fragment can then be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
    }

}
