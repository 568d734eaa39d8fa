/*
 * Shows the exit popup. When at least two house ads are supplied, it fills two promo slots from
 * the list, rotating through it with a static index shared by every instance. It then shows a
 * native ad in a template view and wires the exit button to close the popup and finish the host
 * activity, which requires the context to be an Activity. A further native ad is requested at the
 * end of each display.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;

import java.util.ArrayList;

public class DialogExit extends BasePopupView {

  public ArrayList<SelfAdsInfoModel> mArraySelfAdsInfos;

  public DialogExit(Context ctx) {
    super(ctx);
  }

  @Override public View getView() {
    return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_exit, null);
  }

  public void showDialogView(View viewClicked, ArrayList<SelfAdsInfoModel> arraySelfAdsInfos) {
    mArraySelfAdsInfos = arraySelfAdsInfos;
    super.showDialogView(viewClicked);
    // The base call may leave mView null; nothing below runs then, so no ads or exit handler are
    // set up.
    if (mView == null) return;

    LinearLayout llDownloadContainer = (LinearLayout) mView.findViewById(R.id.ll_download_container);

    final int nCount = mArraySelfAdsInfos.size();

    // With fewer than two house ads, the download section keeps its layout's default visibility
    // and only that case is logged.
    if (nCount >= 2) {
      FirebaseUtils.logEvent(mCtx, "EXITDLG_WITHHOUSEADS_DISPLAY");
      llDownloadContainer.setVisibility(View.VISIBLE);

      // The slots take consecutive entries starting at nAdsIndex, which advances by one per
      // display. With 3 ads and nAdsIndex 0, the slots show 0 and 1 and the index becomes 1; the
      // next display shows 1 and 2, then 2 and 0. Because nCount is at least 2, the two slots
      // always differ.
      final SelfAdsInfoModel selfAdsInfoModel = mArraySelfAdsInfos.get(nAdsIndex % nCount);
      LinearLayout llDownload1 = (LinearLayout) mView.findViewById(R.id.ll_download_1);
      llDownload1.setOnClickListener(v -> {
        FirebaseUtils.logEvent(mCtx, "EXITDLG_APP1_CLICK");
        ViewUtils.openMarket(mCtx, selfAdsInfoModel.nav_url);
      });
      ImageLoadingUtils.loadingImage((ImageView) mView.findViewById(R.id.img_thumb), selfAdsInfoModel.icon_url);
      ((TextView) mView.findViewById(R.id.tv_name)).setText(selfAdsInfoModel.title);

      final SelfAdsInfoModel selfAdsInfoModel1 = mArraySelfAdsInfos.get(++nAdsIndex % nCount);
      LinearLayout llDownload2 = (LinearLayout) mView.findViewById(R.id.ll_download_2);
      llDownload2.setOnClickListener(v -> {
        FirebaseUtils.logEvent(mCtx, "EXITDLG_APP2_CLICK");
        ViewUtils.openMarket(mCtx, selfAdsInfoModel1.nav_url);
      });
      ImageLoadingUtils.loadingImage((ImageView) mView.findViewById(R.id.img_thumb_1), selfAdsInfoModel1.icon_url);
      ((TextView) mView.findViewById(R.id.tv_name_1)).setText(selfAdsInfoModel1.title);
    } else {
      FirebaseUtils.logEvent(mCtx, "EXITDLG_NOHOUSEADS_DISPLAY");
    }

    UnifiedNativeAd unifiedNativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(false);
    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
    TemplateView templateView = mView.findViewById(R.id.my_template);
    MediaView mediaView = templateView.findViewById(R.id.media_view);
    // Center-crop fills the media area without letterboxing.
    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
    templateView.setStyles(styles);
    templateView.setNativeAd(unifiedNativeAd);

    TextView tvExit = (TextView) mView.findViewById(R.id.tv_exit);
    // Dismisses before finishing, so the popup is gone when the activity closes.
    tvExit.setOnClickListener(view -> {
      dismiss();
      ((Activity) mCtx).finish();
    });
    // Requests the next native ad after the current one is bound.
    GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, false);
  }

  /**
   * Static, so the rotation position carries across dialog instances for the life of the process.
   */
  public static int nAdsIndex = 0;
}
