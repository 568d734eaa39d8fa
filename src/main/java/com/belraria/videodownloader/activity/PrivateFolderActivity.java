/*
 * Six-digit password screen that guards the private video history. An EditText takes the digits,
 * and each change redraws a row of dot icons. When the sixth digit arrives, showInputPassword
 * either runs the enter-twice setup, if no password is stored, or compares the entry with the
 * stored MD5 digest. Success stores the digest if the password is new, then opens
 * VideoHistoryActivity through ViewUtils' ad step and closes this screen. A mismatch clears the
 * entry and shows an error.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_private_folder)
public class PrivateFolderActivity extends BaseFragmentActivity {

    @ViewInject(R.id.et_input)
    public EditText et_input;

    @ViewInject(R.id.tv_input_pwd)
    public TextView tv_input_pwd;

    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;

    /**
     * First and second entries during setup; an empty szPwd1 means the first entry is still
     * expected.
     */
    public String szPwd1 = "";
    public String szPwd2 = "";

    /**
     * MD5 digest of the stored password, or empty when none is set; the empty case makes initData
     * turn on mIsSetPwd and switch the screen to setup mode.
     */
    public String mszDbPwd = "";
    public boolean mIsSetPwd = false;

    @Override
    public void onBaseCreate() {
        x.view().inject(this);
    }

    @Override
    public void initControl() {
        setStatusTitle(mCtx.getResources().getString(R.string.private_folder));
        et_input.setFocusable(true);
        et_input.requestFocus();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.showInput(mCtx, et_input);
            }
        }, 600);

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showInputPassword();
            }
        });

        // Tapping the dot row opens the keyboard again for et_input.
        ll_container.setOnClickListener(v -> Utility.showInput(mCtx, et_input));

        clearPassword();
    }

    @Override
    public void initData() {
        mszDbPwd = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_PRIVATE_PASSWORD);
        if (Utility.isNullOrEmpty(mszDbPwd)) {
            FirebaseUtils.logEvent(mCtx, "PRIVATE_PASSWORD_SET");
            tv_input_pwd.setText(getResources().getString(R.string.set_password));
            mIsSetPwd = true;
        }
    }

    /**
     * The context must be an Activity, because it is cast to start this screen for a result with
     * request code 4096.
     */
    public static void navThis(Context ctx) {
        Intent i = new Intent(ctx, PrivateFolderActivity.class);
        Activity activity = (Activity) ctx;
        activity.startActivityForResult(i, 4096);
    }

    private void navVideoHistory() {
        // Navigation happens only in onAdsBefore, which opens the history and finishes this
        // screen; onAdsAfter and onNoShowAds do nothing.
        ViewUtils.showFullAdsAndNav(mCtx, true, new ViewUtils.IOnAdsBeforeCallback() {
            @Override
            public void onAdsBefore() {
                VideoHistoryActivity.navThis(mCtx, 1);
                finish();
            }

            @Override
            public void onAdsAfter() {
            }

            @Override
            public void onNoShowAds() {
            }
        });
    }

    private void playVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 100 ms, then vibrates for 400 ms, and plays the pattern only once because the
        // repeat index is -1.
        long[] mVibratePattern = {100, 400};
        vibrator.vibrate(mVibratePattern, -1);
    }

    private void showInputPassword() {
        int len = et_input.getText().toString().length();
        // Each child must be a RelativeLayout whose first child is the dot, or the cast throws.
        // The first len dots are made visible: with 3 digits typed, children 0 to 2 show and the
        // rest are invisible.
        for (int i = 0; i < ll_container.getChildCount(); i++) {
            View vIcon = ((RelativeLayout) ll_container.getChildAt(i)).getChildAt(0);
            if (i < len) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Only a complete six-digit entry is checked; shorter entries only update the dots.
        if (len == 6) {
            if (mIsSetPwd) {
                if (Utility.isNullOrEmpty(szPwd1)) {
                    szPwd1 = et_input.getText().toString();
                    // Setting the text to empty re-enters this method through afterTextChanged
                    // with length 0, which hides all dots without reaching this branch;
                    // clearPassword empties the field again after 100 ms.
                    clearPassword();
                    et_input.setText("");
                    tv_input_pwd.setText(getResources().getString(R.string.set_password_again));
                } else {
                    szPwd2 = et_input.getText().toString();
                    if (szPwd1.equals(szPwd2)) {
                        FirebaseUtils.logEvent(mCtx, "PRIVATE_PASSWORD_SETOK");
                        // Only the MD5 digest of the new password is handed to the parameter
                        // store.
                        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_PRIVATE_PASSWORD, MD5.md5(szPwd1));
                        Utility.toastMakeSuccess(mCtx, getResources().getString(R.string.password_set_success));
                        navVideoHistory();
                    } else {
                        // A mismatch restarts setup from the first entry.
                        szPwd2 = "";
                        szPwd1 = "";
                        clearPassword();
                        tv_input_pwd.setText(getResources().getString(R.string.set_password));
                        Utility.toastMakeError(mCtx, getResources().getString(R.string.password_no_same_2));
                    }
                }
            } else {
                String szPwd = et_input.getText().toString();
                // The typed digits are hashed and matched against the stored digest in mszDbPwd.
                if (mszDbPwd.equals(MD5.md5(szPwd))) {
                    navVideoHistory();
                } else {
                    clearPassword();
                    Utility.toastMakeError(mCtx, getResources().getString(R.string.password_input_wrong));
                    playVibrator();
                }
            }

        }
    }

    /**
     * Clearing runs 100 ms later on the main thread, so the sixth dot stays visible briefly before
     * the field and every dot are reset.
     */
    private void clearPassword() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_input.setText("");

                for (int i = 0; i < ll_container.getChildCount(); i++) {
                    View vIcon = ((RelativeLayout) ll_container.getChildAt(i)).getChildAt(0);
                    vIcon.setVisibility(View.INVISIBLE);
                }
            }
        }, 100);

    }

}
