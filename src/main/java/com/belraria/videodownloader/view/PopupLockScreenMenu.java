/*
 * Lock-screen popup menu built on BasePopupView1, with one handled entry that turns the charging
 * lock screen off. That entry logs the choice, clears the service's running flag, stops
 * LockScreenService, finishes the host activity if the context is one, and stores the disable
 * setting in preferences.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.SpUtils;

public class PopupLockScreenMenu extends BasePopupView1 {

    public PopupLockScreenMenu(Context cxt) {
        super(cxt);

    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(
                R.layout.popup_lockscreen_menu, null);
    }

    @Override
    public void showDialogView(View root) {
        super.showDialogView(root);
        // mView is read only after the base class has shown the dialog. If it is still null, no
        // listener is wired.
        if(mView==null){
            return;
        }
        ((LinearLayout) mView.findViewById(R.id.ll_disable_lockscreen)).setOnClickListener(
                (extra) -> {
                    dismiss();
                    FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_SETTING_CLOSED");
                    // The static running flag is cleared before stopService is called.
                    LockScreenService.isServerRunning = false;
                    Intent mServiceIntent = new Intent(mCtx, LockScreenService.class);
                    mCtx.stopService(mServiceIntent);

                    // Only an Activity context is finished; any other kind of context is left as
                    // it is.
                    if (mCtx instanceof Activity) {
                        ((Activity) mCtx).finish();
                    }

                        // The disable choice is saved after the service is stopped.
                        SpUtils.setKeyDisableChargingLockscreen();

                });

    }

}
