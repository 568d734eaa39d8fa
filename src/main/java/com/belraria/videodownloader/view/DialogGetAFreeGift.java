/*
 * Shows a gift dialog that slides in from the bottom, carries a native ad, and grants the free
 * premium flag when it closes. showDialogView records the gift as shown in global state and in
 * preferences. It also appends a heart icon to the subtitle and sends both the close icon and the
 * OK button to dismiss. Any dismissal runs the listener that sets GlobalSetting.isFreeVip and
 * shows a toast.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.thirdpackage.customview.CenterAlignImageSpan;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogGetAFreeGift extends BaseDialogView {


    public DialogGetAFreeGift(Context ctx) {
        super(ctx);
    }

    /**
     * Uses a preloaded ad when one is ready and then asks for the next one; with no ad, the
     * template view is left as inflated.
     */
    private void showNativeAds() {
        UnifiedNativeAd unifiedNativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
        TemplateView templateView = mView.findViewById(R.id.my_template);
        // The next ad is requested only after the current one has been placed.
        if (unifiedNativeAd != null) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                    .build();
            templateView.setStyles(styles);
            templateView.setNativeAd(unifiedNativeAd);
            GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
        }
    }


    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_get_a_free_gift, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();

        if (mView == null)
            return;

        GlobalSetting.isFistGetFreeGift = true;
        FirebaseUtils.logEvent(mCtx, "NATIVEADS_HIGHLOADED_TOTAL_DLGSHOW");
        getDlg().getWindow().setWindowAnimations(R.style.style_dialog_ani_from_bottom);
        getDlg().setCanceledOnTouchOutside(false);
        // With both cancel and outside touch off, only the close icon and the OK button close the
        // dialog.
        getDlg().setCancelable(false);
        setMaxSize();

        TextView tv_subtitle_1 = mView.findViewById(R.id.tv_subtitle_1);
        // Two spaces are appended, and the image span covers only the last one (start at length
        // minus 1, end at length). The heart replaces that space while the first stays as a gap.
        String szSubtitle = tv_subtitle_1.getText().toString() + "  ";
        SpannableString spannableString = new SpannableString(szSubtitle);
        Drawable drawable = mCtx.getDrawable(R.mipmap.red_heart);
        // The span is sized from these bounds, here the drawable's minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        spannableString.setSpan(new CenterAlignImageSpan(drawable), szSubtitle.length() - 1, szSubtitle.length(), 1);
        tv_subtitle_1.setText(spannableString);

        SpUtils.setHasShowedGetAFreeGiftDialog();

        getDlg().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing by either button grants the free premium flag and toasts it.
                GlobalSetting.isFreeVip = true;
                Utility.toastMakeSuccess(mCtx, mCtx.getResources().getString(R.string.get_premium));
                dialogInterface.dismiss();
            }
        });

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "GIFT_PAGE_CLICK_CLOSE");
            dismiss();
        });


        Button btn_OK = mView.findViewById(R.id.btn_OK);
        // Removes every "!" from the button's layout text.
        btn_OK.setText(btn_OK.getText().toString().replace("!", ""));
        btn_OK.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "GIFT_PAGE_CLICK_OK");
            dismiss();
        });

        showNativeAds();
    }
}
