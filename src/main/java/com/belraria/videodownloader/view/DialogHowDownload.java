/*
 * Shows a how-to dialog fragment with a swipeable pager of five tutorial pages and a dot
 * indicator. HowDownloadAdapter builds the five items from resources, and for package 6 it swaps
 * one colour code in two of the strings. HowDownloadFragment renders one item, read from its
 * arguments bundle. The dialog and each page size themselves from 85% of the screen width, with an
 * image two thirds as tall as it is wide. Closing, including a back-key cancel, writes a system
 * parameter when the dialog is the first one shown and no interstitial ad is loaded.
 */
package com.belraria.videodownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import me.relex.circleindicator.CircleIndicator;
import com.belraria.videodownloader.thirdpackage.customview.WrapContentHeightViewPager;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class DialogHowDownload extends DialogFragment {
    public View mView;
    public Context mCtx;
    /**
     * Only dismiss() reads this. The no-argument constructor leaves it false, which is also what a
     * fragment recreated by the framework gets.
     */
    public boolean mIsFirst = false;

    /**
     * Needed so the framework can recreate the fragment.
     */
    public DialogHowDownload(){}

    public DialogHowDownload(boolean isFirst) {
        mIsFirst = isFirst;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Writes "-1" for PN_FIRST_SHOW_ADS_FAIL only on the first display, and only if no
        // interstitial has loaded by then.
        if (mIsFirst && !GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_FIRST_SHOW_ADS_FAIL, "-1");
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The back key closes the dialog without dismiss(), which records the result.
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the size is set on ll_container below instead.
        mView = inflater.inflate(R.layout.dialog_how_download, null);
        mCtx = getContext();

        // The back key may close it, but outside touches may not.
        setCancelable(true);
        Dialog dlg = getDialog();
        dlg.setCanceledOnTouchOutside(false);

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.style_dialog_ani_from_bottom);
        window.setBackgroundDrawable(new BitmapDrawable());//去边框

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            dismiss();
        });

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        LinearLayout.LayoutParams llContainerLayoutParams = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // For a 1080 px wide screen, width is 918 px and the image height is 612 px, so the
        // container is 612 px plus 180 dp for the text.
        float width = dm.widthPixels * 0.85f;
        llContainerLayoutParams.width = (int) width;
        int imageHeight = (int) (width * 0.666666667f);
        llContainerLayoutParams.height = Utility.dip2px(mCtx, 180) + imageHeight;
        // Packages 5 and 6 with an Indonesian ("in") locale get 220 dp of text space instead of
        // 180.
        if ((PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) && Locale.getDefault().getLanguage().startsWith("in")) {
            llContainerLayoutParams.height = Utility.dip2px(mCtx, 220) + imageHeight;
        }

        WrapContentHeightViewPager viewPager = mView.findViewById(R.id.vp_pager);
        CircleIndicator circleIndicator = mView.findViewById(R.id.circle_indicator);
        // With this behaviour, only the visible page reaches the resumed state.
        viewPager.setAdapter(new HowDownloadAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        // Called after setAdapter so the indicator can read the page count.
        circleIndicator.setViewPager(viewPager);

        return mView;
    }

    /**
     * Serializable so it can travel in a page fragment's arguments bundle; title and subTitle hold
     * HTML.
     */
    public static class HowDownloadItem implements Serializable {
        public int imageRsid;
        public String title;
        public String subTitle;
    }

    /**
     * One tutorial page, rebuilt from its arguments so it survives fragment recreation.
     */
    public static class HowDownloadFragment extends BaseFragment {
        public HowDownloadItem mHowDownloadItem;

        public ImageView img_header;
        public TextView tv_title;
        public TextView tv_subtitle;

        /**
         * Create pages through this factory so the item is stored in the arguments that
         * initControl reads.
         */
        public static HowDownloadFragment newInstance(HowDownloadItem howDownloadItem) {
            HowDownloadFragment fragment = new HowDownloadFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("howDownloadItem", howDownloadItem);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View setView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.dialog_how_download_fragment, null);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void initControl(View rootView) {
            Bundle bundle = getArguments();
            mHowDownloadItem = (HowDownloadItem) bundle.getSerializable("howDownloadItem");

            img_header = rootView.findViewById(R.id.img_header);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_subtitle = rootView.findViewById(R.id.tv_subtitle);

            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float width = dm.widthPixels * 0.85f;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_header.getLayoutParams();
            params.width = (int) width;
            // Same formula as the dialog: 918 px wide gives 612 px high.
            params.height = (int) (width * 0.666666667f);

            //change font size for the fourth item
            if (mHowDownloadItem.imageRsid == R.mipmap.how_download_4) {
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tv_subtitle.setTextColor(Color.BLACK);
            }

            img_header.setImageResource(mHowDownloadItem.imageRsid);
            // fromHtml renders the markup in the strings, such as the colour codes the adapter
            // swaps; an empty subtitle gives empty text.
            tv_title.setText(Html.fromHtml(mHowDownloadItem.title));
            tv_subtitle.setText(Html.fromHtml(mHowDownloadItem.subTitle));
        }

        @Override
        public void initData(View rootView) {

        }
    }

    /**
     * An inner class because it reads the dialog's mCtx, so it must be built after onCreateView
     * has set that field.
     */
    public class HowDownloadAdapter extends FragmentStatePagerAdapter {
        public ArrayList<HowDownloadItem> mArrayDatas;
        public HowDownloadAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            mArrayDatas = new ArrayList<>();

            HowDownloadItem howDownloadItem = new HowDownloadItem();
            howDownloadItem.imageRsid = R.mipmap.how_download_1;
            howDownloadItem.title = mCtx.getResources().getString(R.string.p5_how_use_title_1);
            howDownloadItem.subTitle = mCtx.getResources().getString(R.string.p5_how_use_subtitle_1);
            // For package 6, one colour code is replaced in page 1's subtitle; page 4 gets the
            // same swap in its title.
            if (PackageConfigUtils.isPackage6()) {
                howDownloadItem.subTitle = howDownloadItem.subTitle.replace("#DD43D9", "#FF8D17");
            }
            mArrayDatas.add(howDownloadItem);

            howDownloadItem = new HowDownloadItem();
            howDownloadItem.imageRsid = R.mipmap.how_download_2;
            howDownloadItem.title = mCtx.getResources().getString(R.string.p5_how_use_title_2);
            // Pages 2, 3 and 5 get an empty subtitle rather than null.
            howDownloadItem.subTitle = "";
            mArrayDatas.add(howDownloadItem);

            howDownloadItem = new HowDownloadItem();
            howDownloadItem.imageRsid = R.mipmap.how_download_3;
            howDownloadItem.title = mCtx.getResources().getString(R.string.p5_how_use_title_3);
            howDownloadItem.subTitle = "";
            mArrayDatas.add(howDownloadItem);

            howDownloadItem = new HowDownloadItem();
            howDownloadItem.imageRsid = R.mipmap.how_download_4;
            howDownloadItem.title = mCtx.getResources().getString(R.string.p5_how_use_title_4);
            howDownloadItem.subTitle = mCtx.getResources().getString(R.string.p5_how_use_subtitle_4);
            if (PackageConfigUtils.isPackage6()) {
                howDownloadItem.title = howDownloadItem.title.replace("#DD43D9", "#FF8D17");
            }
            mArrayDatas.add(howDownloadItem);

            howDownloadItem = new HowDownloadItem();
            howDownloadItem.imageRsid = R.mipmap.how_download_5;
            howDownloadItem.title = mCtx.getResources().getString(R.string.p5_how_use_title_5);
            howDownloadItem.subTitle = "";
            mArrayDatas.add(howDownloadItem);
        }

        @Override
        public int getCount() {
            return mArrayDatas.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            HowDownloadItem howDownloadItem = mArrayDatas.get(position);
            return HowDownloadFragment.newInstance(howDownloadItem);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the old
         * fragments.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
