/*
 * Shows a small dropdown menu under an anchor view with two entries: one opens the how-to screen
 * and the other opens the settings screen. Each entry closes the popup before it navigates.
 * showDialogView creates the PopupWindow, so dismiss and isShowing need a prior call to it. The
 * host window's alpha is set back to 1 both when the menu is shown and when it is dismissed.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.activity.P9SettingActivity;
import com.belraria.videodownloader.utils.Utility;

public class PopupHomeMore {
    /**
     * Created anew on each showDialogView call and null before the first one, so dismiss and
     * isShowing throw if they run earlier.
     */
    public PopupWindow mPopWindow;
    public Context mCtx;
    public boolean mIsHome = false;
    public View mView;

    public PopupHomeMore(Context cxt) {
        this.mCtx = cxt;
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    /**
     * Puts the text on the clipboard with an empty label, and shows the success toast only when
     * msg is non-empty.
     */
    private void copyText(String text, String msg) {
        ClipboardManager cm = (ClipboardManager) mCtx
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("", text);
        cm.setPrimaryClip(clipData);
        if (!TextUtils.isEmpty(msg)) {
            Utility.toastMakeSuccess(mCtx, msg);
        }
    }

    private View getView() {
        // Inflated with a null parent, so the popup's WRAP_CONTENT width and height set the size.
        View v = LayoutInflater.from(mCtx).inflate(R.layout.popup_menu_home_more, null);

        return v;
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    /**
     * Sets the host window's alpha and adds FLAG_DIM_BEHIND for any f other than exactly 1f. For
     * example, 0.5f dims, while 1f clears the flag and shows the window normally.
     */
    public void setBackgroundAlpha(Activity a, float f) {
        final WindowManager.LayoutParams lp = a.getWindow()
                .getAttributes();
        lp.alpha = f;
        if (f == 1f) {
            a.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            a.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        a.getWindow().setAttributes(lp);
    }

    public void showDialogView(View who,IPopupHomeMoreCallback callBack) {
        // The context must be an Activity. The cast runs before this check, so the check only
        // returns early for a null context.
        Activity aty = (Activity) mCtx;
        if (aty == null) {
            return;
        }

        // A finishing activity gets no popup, so nothing is attached to a window that is closing.
        if (aty.isFinishing()) {
            return;
        }

        mView = getView();

        mPopWindow = new PopupWindow(mCtx);

        mPopWindow.setAnimationStyle(R.style.style_ani_from_top);
        mPopWindow.setContentView(mView);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // The fully transparent background works with setOutsideTouchable so that a tap outside
        // the menu closes it.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#00000000")));
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundAlpha((Activity) mCtx, 1f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                setBackgroundAlpha((Activity) mCtx, 1f);
            }
        });

        // Places the menu 22dp to the left of and 1dp below the anchor, with bottom-right gravity.
        mPopWindow.showAsDropDown(who, -Utility.dip2px(mCtx, 22),Utility.dip2px(mCtx, 1),Gravity.BOTTOM | Gravity.RIGHT);
        // The click listeners are wired after the popup is shown, and each one dismisses before it
        // starts its activity.
        mView.findViewById(R.id.ll_how_to_use).setOnClickListener(
                (extra)->{
                        mPopWindow.dismiss();
                        HowToUsedActivity.navThis(mCtx);
                }
        );

        mView.findViewById(R.id.ll_settings).setOnClickListener((extra)->{
            mPopWindow.dismiss();

            P9SettingActivity.navThis(mCtx);
        });

    }

    public interface IPopupHomeMoreCallback{

        void onAddBookmarkClicked();
    }

}
