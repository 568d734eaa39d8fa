/*
 * Runs a two-page first-use tutorial in a ViewPager with a page indicator and one button. The
 * button moves from page 0 to page 1 and relabels itself as pages are selected. On the last page
 * it either opens the subscription dialog and stays, starts MainActivity and finishes, or just
 * finishes, depending on the first-launch flag and the package variant. Each page fragment logs a
 * display event through FirebaseUtils when it is resumed.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.xutils.x;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import me.relex.circleindicator.CircleIndicator;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogVipPurchase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 教程展示界面
 */
@ContentView(R.layout.activity_how_to_used)
public class HowToUsedActivity extends BaseFragmentActivity {

    @ViewInject(R.id.vp_pager)
    public ViewPager vp_pager;
    @ViewInject(R.id.btn_next)
    public Button btn_next;
    @ViewInject(R.id.circle_indicator)
    public CircleIndicator circle_indicator;
    @ViewInject(R.id.ll_vp_container)
    public LinearLayout ll_vp_container;

    public static void navThis(Context context) {
        Intent intent = new Intent(context, HowToUsedActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initControl() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume, so
        // each page's display event is logged when that page becomes current, not when it is
        // preloaded beside it.
        mAdapterItemPage = new PageItemAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp_pager.setAdapter(mAdapterItemPage);
        // This runs after setAdapter so the indicator has the adapter's two pages to draw dots
        // for.
        circle_indicator.setViewPager(vp_pager);
        btn_next.setOnClickListener(view -> {
            int currItem = vp_pager.getCurrentItem();
            // Page 0 scrolls smoothly to page 1. Any other index is the last page, because
            // getCount limits positions to 0 and 1.
            if (currItem == 0) {
                vp_pager.setCurrentItem(currItem + 1, true);
            } else {
                // On first launch the user is routed onward. On later visits the tutorial was
                // opened from inside the app, so finishing returns to the caller.
                if (SpUtils.isFirstLuanch(mCtx)) {
                    if (PackageConfigUtils.isPackage3()) {
                        //Version3需要弹出订阅购买页面
                        new DialogVipPurchase(mCtx).showDialogView();
                        return;//不退出
                    } else {
                        // MainActivity is started before finish so the task is not left empty.
                        startActivity(new Intent(HowToUsedActivity.this, MainActivity.class));
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This also runs on swipes, so the label follows the page whether it was reached
                // by the button or by dragging.
                if (position == 0) {
                    btn_next.setText(R.string.next);
                } else {
                    btn_next.setText(R.string.got_it);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initData() {

    }

    public PageItemAdapter mAdapterItemPage;

    /**
     * 注入调用
     */
    @Override
    public void onBaseCreate() {
        // initControl dereferences the @ViewInject fields, so they must be injected here first or
        // they stay null.
        x.view().inject(this);
    }

    /**
     * First tutorial page. It has no controls or data; it only inflates its layout and logs its
     * display event.
     */
    public static class HowtoFragment1 extends BaseFragment {
        @Override
        public void initControl(View v) {
        }

        @Override
        public void initData(View v) {
        }

        @Override
        public View setView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.fragment_how_to_1, null);
            return v;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();
            // This fires each time the page becomes current, including when the activity returns
            // to the foreground on this page.
            FirebaseUtils.logEvent(mCtx, "NEWUSER_GUIDE1_DISPLAY");
        }
    }

    /**
     * Second tutorial page, built the same way as the first with its own layout and event name.
     */
    public static class HowtoFragment2 extends BaseFragment {
        @Override
        public void initControl(View v) {
        }

        @Override
        public void initData(View v) {
        }

        @Override
        public View setView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.fragment_how_to_2, null);
            return v;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();
            FirebaseUtils.logEvent(mCtx, "NEWUSER_GUIDE2_DISPLAY");
        }
    }

    /**
     * The adapter is non-static, but it holds its two fragments as fields, so getItem hands back
     * the same instances instead of creating new ones per call.
     */
    public class PageItemAdapter extends FragmentStatePagerAdapter {
        public HowtoFragment1 mFragmentHowto1 = new HowtoFragment1();
        public HowtoFragment2 mFragmentHowto2 = new HowtoFragment2();

        public PageItemAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the first fragment and every other position maps to the second.
            if (position == 0) {
                return mFragmentHowto1;
            } else {
                return mFragmentHowto2;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
