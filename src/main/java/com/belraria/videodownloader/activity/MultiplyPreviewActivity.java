/*
 * Previews the files of one saved download as swipeable pages and offers copy, share, repost and
 * open-in-Instagram actions on it. navThis passes the VideoHistoryModel as "videoHistory" and
 * starts the screen for a result, and onBaseCreate reads it back. initControl wires the buttons
 * and closes the screen when the model is missing. initData splits local_file_path into one image
 * or video fragment per file. MultiplyAdapter serves those prebuilt fragments to the pager, and
 * setPageText keeps the page counter in step with the selected page.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.fragmentmedia.MediaImageFragment;
import com.belraria.videodownloader.activity.fragmentmedia.MediaVideoFragment;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.thirdpackage.customview.ViewPagerWithZoomImageFixed;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.StatusBarUtil;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.InstagramRepostShareUtils;
import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_multiply_preview) public class MultiplyPreviewActivity extends BaseFragmentActivity {
    @ViewInject(R.id.vp_pager) public ViewPagerWithZoomImageFixed vp_pager;
    @ViewInject(R.id.tv_page) public TextView tv_page;
    @ViewInject(R.id.ll_bar_container) public LinearLayout ll_bar_container;
    @ViewInject(R.id.img_back) public ImageView img_back;
    @ViewInject(R.id.img_copy) public ImageView img_copy;
    @ViewInject(R.id.img_repost) public ImageView img_repost;
    @ViewInject(R.id.img_viewon_ins) public ImageView img_viewon_ins;
    @ViewInject(R.id.img_share) public ImageView img_share;

    public MultiplyAdapter mAdapterMultiply;
    public ArrayList<BaseFragment> mArrayFragments;

    /**
     * ctx must be an Activity because the screen is started for a result; a null model starts
     * nothing.
     */
    public static void navThis(Context ctx, VideoHistoryModel videoHistoryModel) {
        if (videoHistoryModel == null) return;
        Intent mIntent = new Intent(ctx, MultiplyPreviewActivity.class);
        mIntent.putExtra("videoHistory", videoHistoryModel);
        ((Activity) ctx).startActivityForResult(mIntent, 263);
    }

    @Override public void onBaseCreate() {
        x.view().inject(this);
        mVideoHistoryModel = (VideoHistoryModel) mIntent.getSerializableExtra("videoHistory");
        StatusBarUtil.setTransparent(this);
    }

    public VideoHistoryModel mVideoHistoryModel;

    @Override public void initControl() {
        if (mVideoHistoryModel == null) {
            finish();
            return;
        }

        // Only page selection matters here; it updates the counter, such as 2/3.
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            @Override public void onPageSelected(int i) {
                setPageText(i);
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
        });

        img_back.setOnClickListener(view -> finish());
        img_copy.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "IEW_COPYALL_CLICK");
            // Copies the title and the source URL on two lines and shows the copy-all toast.
            String strAllText = mVideoHistoryModel.getTitle() + "\n" + mVideoHistoryModel.origin_url;
            copyText(strAllText + "", StringUtils.getRsString(mCtx, "toast_copy_all"));
        });
        img_viewon_ins.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "VIEW_VIEWIG_CLICK");
            // If the Instagram app is installed, the source URL opens in it through ACTION_VIEW
            // limited to its package, and launch failures are only printed; otherwise the URL
            // opens in WebActivity.
            if (Utility.isInstallSomeApp(mCtx, "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.instagram.android");
                intent.setData(Uri.parse(mVideoHistoryModel.origin_url));
                try {
                    mCtx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                WebActivity.navThis(mCtx, mVideoHistoryModel.origin_url, "instagram");
            }
        });
        img_repost.setOnClickListener(view -> {
            //repost
            FirebaseUtils.logEvent(mCtx, "VIEW_REPOST_CLICK");
            ViewUtils.showCopiedToClipboard(mCtx);
            // An empty toast text makes copyText skip its own toast, so only the copied notices
            // show.
            copyText(mVideoHistoryModel.getTitle(), "");

            InstagramRepostShareUtils.showShare(mCtx, mVideoHistoryModel);
            ViewUtils.showCopiedToClipboard(mCtx);
        });
        img_share.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "VIEW_SHARE_CLICK");
            PopupMenuMore menu = new PopupMenuMore(mCtx, mVideoHistoryModel, null);
            menu.share();
        });

        boolean isStoryUrl = Utility.isStoriesUrl(mVideoHistoryModel.origin_url);

        // View-on-Instagram and repost stay visible only for an origin URL that contains
        // instagram.com and is not a stories URL.
        if (!Utility.getSafeString(mVideoHistoryModel.origin_url).contains("instagram.com") || isStoryUrl) {
            img_viewon_ins.setVisibility(View.GONE);
            img_repost.setVisibility(View.GONE);
        }
    }

    @Override public void initData() {
        mArrayFragments = new ArrayList<>();
        String strFilePath = Utility.getSafeString(mVideoHistoryModel.local_file_path);
        strFilePath = Utility.getSafeString(strFilePath);
        // Each comma-separated path becomes a page: .jpg paths give image pages, .mp4 paths give
        // video pages, and any other ending is dropped. For "a.jpg,b.mp4,c.txt" the pager gets two
        // pages.
        for (String p : strFilePath.split("[,]")) {
            if (p.endsWith("jpg")) {
                mArrayFragments.add(MediaImageFragment.newInstance(p));
            } else if (p.endsWith("mp4")) {
                mArrayFragments.add(MediaVideoFragment.newInstance(p, new MediaVideoFragment.IPlayerViewOnTouchCallback() {
                    // The video fragment reports taps on its player; the top bar and the counter
                    // follow the given visibility, and disableNavBar keeps the counter hidden even
                    // when the bar shows.
                    @Override public void onNavbarIsVisible(int visible, boolean disableNavBar) {
                        ll_bar_container.setVisibility(visible);
                        tv_page.setVisibility(visible);
                        if (disableNavBar) tv_page.setVisibility(View.GONE);
                    }
                }));
            }
        }

        // With this behavior only the current page's fragment is resumed, while the others stay
        // started.
        mAdapterMultiply = new MultiplyAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp_pager.setAdapter(mAdapterMultiply);
        setPageText(0);

        // A lone video starts playing on its own; with several pages nothing autoplays.
        if (mArrayFragments.size() == 1 && mArrayFragments.get(0) instanceof MediaVideoFragment) {
            ((MediaVideoFragment) mArrayFragments.get(0)).setAutoPlay(true);
        }

        // The result is set to RESULT_OK as soon as the pages are built, so the caller of navThis
        // receives it when the screen closes.
        setResult(RESULT_OK);
    }

    private void setPageText(int position) {
        // The counter text is never set for zero or one page.
        if (mArrayFragments.size() > 1) {
            tv_page.setText(String.format("%d/%d", position + 1, mArrayFragments.size()));
        }
    }

    private void copyText(String text, String strToast) {
        ClipboardManager cmb = (ClipboardManager) mCtx.getSystemService(CLIPBOARD_SERVICE);
        // The clip label is empty; only the text is what pastes.
        cmb.setPrimaryClip(ClipData.newPlainText("", text));
        if (!TextUtils.isEmpty(strToast)) {
            Utility.toastMakeSuccess(mCtx, strToast);
        }
    }


    public class MultiplyAdapter extends FragmentStatePagerAdapter {

        public MultiplyAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever notifyDataSetChanged
         * is called, so all the pages are rebuilt.
         */
        @Override public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Returns the prebuilt fragment instances from mArrayFragments rather than creating new
         * ones, so the callbacks and autoplay set in initData stay attached.
         */
        @NonNull @Override public Fragment getItem(int position) {
            return mArrayFragments.get(position);
        }

        @Override public int getCount() {
            return mArrayFragments.size();
        }
    }
}
