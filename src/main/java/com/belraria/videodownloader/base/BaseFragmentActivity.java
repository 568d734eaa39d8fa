package com.belraria.videodownloader.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belraria.videodownloader.R;

/**
 * onCreate runs onCreateBefore, then onBaseCreate (sets the content view), initControl and
 * initData.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    public Context mCtx;
    public Intent mIntent;
    public ProgressDlg mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Captured once; a later setIntent does not update mIntent.
        mIntent = getIntent();
        mProgressDlg = new ProgressDlg(this);
        // requestWindowFeature must run before the content view is set, so overrides of
        // onBaseCreate must not be moved ahead of this.
        onCreateBefore();
        onBaseCreate();
        // initControl runs once the content view exists, and initData after it.
        initControl();
        initData();
    }

    /**
     * Runs before the content view is set; the screens draw their own title bar.
     */
    public void onCreateBefore() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract void onBaseCreate();

    public abstract void initControl();

    public abstract void initData();

    /**
     * The back button of the title bar.
     */
    public void onBackClick(View v) {
        // Finishes directly, without going through onBackPressed.
        finish();
    }

    /**
     * Shows title in the layout's tv_title, if it has one.
     */
    public void setStatusTitle(String title) {
        View tv = findViewById(R.id.tv_title);
        // A layout without tv_title, or with another view type under that id, leaves the call
        // without effect.
        if (tv instanceof TextView) {
            ((TextView) tv).setText(title);
        }
    }

    public Drawable getDrawableByRsid(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }
}
