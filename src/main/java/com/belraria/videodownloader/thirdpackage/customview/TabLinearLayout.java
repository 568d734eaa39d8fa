/*
 * Builds a horizontal bottom tab bar in which each tab is an icon above a label. Each tab can
 * switch a FragmentManager container to that tab's fragment. setInitData must supply the manager
 * and container id before addTab. Clicks on a tab are only forwarded to the callback's
 * onItemClickedCustom, so selection happens when the caller calls setBottomSelected or
 * setSelectIndex. Selecting a tab resets every tab's icon and colour, marks the chosen one, and
 * hides all other fragments.
 */
package com.belraria.videodownloader.thirdpackage.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.utils.PackageConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class TabLinearLayout extends LinearLayout {


    /**
     * Both sizes start as dip counts and are overwritten with pixel values by initData, which runs
     * once per constructor.
     */
    public int nTabHeight = 52; // dip
    public int nImgWH = 26; // dip

    public ITabBarCallback mTabBarCallback;

    public FragmentManager mFragmentMgr;
    public int nContainerLayoutId;

    /**
     * The last tab passed to setBottomSelected, or null until the first selection.
     */
    public TabItem mCurrentTabItem;
    /**
     * List order matches the order in which addTab appended the tab views, so list indexes equal
     * visual positions.
     */
    public ArrayList<TabItem> mArrayTabItems;


    public TabLinearLayout(Context context) {
        super(context);
        initData();
    }

    public TabLinearLayout(Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData();
    }


    private void initData() {
        mArrayTabItems = new ArrayList<>();
        nTabHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nTabHeight, getResources().getDisplayMetrics()));
        nImgWH = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nImgWH, getResources().getDisplayMetrics()));

    }

    private OnClickListener rl_tab_onClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                // addTab stores the TabItem as the tab view's tag, so the clicked view resolves
                // straight back to its item.
                TabItem tabItem = (TabItem) v.getTag();

                // Clicking changes no icons or fragments here, and without a callback a click does
                // nothing.
                if (null != mTabBarCallback) {
                    mTabBarCallback.onItemClickedCustom(tabItem);
                }
            }
        };
    }

    /**
     * 点击哪个item,显示对应的Fragment
     */
    private void showFragment(TabItem tabItem) {
        // A missing fragment leaves the container as it is, but setBottomSelected still restyles
        // the tabs.
        if (tabItem.baseFragment == null)
            return;

        FragmentManager fm = mFragmentMgr;

        boolean isExists = false;
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();

        BaseFragment show = tabItem.baseFragment;

        // Every fragment the manager holds is hidden, including ones not added by this bar. While
        // scanning, the loop also checks whether the target is already attached.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == show) {
                    isExists = true;
                }

                ft.hide(fragment);
            }
        }
        // The fragment is added the first time only; later selections just show the existing
        // instance, so its state is kept.
        if (!isExists) {
            ft.add(nContainerLayoutId, show);
        }

        ft.show(show);
        // Allowing state loss lets a tab switch proceed after the host state is saved, at the risk
        // of the change being lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void setInitData(FragmentManager fragmentManager, int nContainerId
                            ) {
        this.mFragmentMgr = fragmentManager;
        this.nContainerLayoutId = nContainerId;
    }

    /**
     * 选择某一个item显示 如需Fragment做页面显示 请先调用 setInitData
     * 
     * @param tabItem
     */
    public void setBottomSelected(TabItem tabItem) {
        // All tabs are reset first so that only the chosen one ends up with the pressed look.
        for (TabItem aitem : mArrayTabItems) {
            aitem.setNormal();
        }

        tabItem.setPressed();

        showFragment(tabItem);

        mCurrentTabItem = tabItem;
    }


    /**
     * 把指定位置的Fragment添加到容器中
     */
    public void addFragment(int pos) {

        // A position past the end, or a tab without a fragment, is ignored silently.
        if (null == mArrayTabItems || pos >= mArrayTabItems.size()) {
            return;
        }

        TabItem tabItem = mArrayTabItems.get(pos);

        if (tabItem.baseFragment == null)
            return;


        BaseFragment createFragment = tabItem.baseFragment;

        // The fragment is added without checking whether it is already attached. A later
        // showFragment finds it in the manager and only shows it.
        FragmentTransaction ft = mFragmentMgr.beginTransaction();
        ft.add(nContainerLayoutId, createFragment);
        ft.commit();
    }


    public void addTab(TabItem tabItem) {
        // The manager is checked here even though addTab itself never uses it, so setInitData is
        // enforced before any tab exists.
        if (mFragmentMgr == null) {
            throw new IllegalStateException("not invoke setInitData() method ");
        }

        RelativeLayout rl_tab = new RelativeLayout(getContext());

        // Zero width with weight 1 gives every tab an equal share of the bar's width.
        LayoutParams layoutParams = new LayoutParams(0, nTabHeight);
        layoutParams.weight = 1;

        rl_tab.setLayoutParams(layoutParams);
        rl_tab.setTag(tabItem);

        LinearLayout ll_layout = new LinearLayout(getContext());
        ll_layout.setOrientation(LinearLayout.VERTICAL);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        ll_layout.setGravity(Gravity.CENTER);
        ll_layout.setLayoutParams(layoutParams);


        layoutParams = new LayoutParams(nImgWH, nImgWH);
        tabItem.imageView.setLayoutParams(layoutParams);
        ll_layout.addView(tabItem.imageView);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tabItem.textView.setLayoutParams(layoutParams);
        tabItem.textView.setText(tabItem.szTextDesc);
        ll_layout.addView(tabItem.textView);

        rl_tab.addView(ll_layout);
        rl_tab.setOnClickListener(rl_tab_onClicked());

        addView(rl_tab);

        mArrayTabItems.add(tabItem);
    }

    /**
     * This returns -1 for an item that was never added.
     */
    public int getSelectIndex(TabItem tabItem) {
        return mArrayTabItems.indexOf(tabItem);
    }

    public TabItem getSelectItem(int nIndex) {
        return mArrayTabItems.get(nIndex);
    }

    public void setSelectIndex(int nIndex) {

        // An index past the end is ignored, and no selection change happens.
        if (nIndex < mArrayTabItems.size()) {
            setBottomSelected(mArrayTabItems.get(nIndex));
        }

    }

    public void setTabBarCallback(ITabBarCallback tabBarCallback) {
        mTabBarCallback = tabBarCallback;
    }

    /**
     * Within this class, only onItemClickedCustom is ever invoked.
     */
    public interface ITabBarCallback {
        void onItemClicked(TabItem tabItem);
        void onItemClickedCustom(TabItem tabItem);

    }

    /**
     * Holds one tab's label, fragment, icon resource ids and the views built for it. The drawables
     * are loaded lazily and cached on first use.
     */
    public static class TabItem {
        public final int nColor_Normal = Color.GRAY;
        public final int nColor_Pressed = Color.RED;
        @NonNull
        public String szTextDesc;

        //must fragment
        @NonNull
        public BaseFragment baseFragment;

        @NonNull
        public int nRsidNormal;
        @NonNull
        public int nRsidPressed;

        public Drawable drawable_normal;
        public Drawable drawable_pressed;
        public Context mCtx;
        public ImageView imageView;
        public TextView textView;

        public TabItem(Context ctx) {
            super();

            mCtx = ctx;
            imageView = new ImageView(mCtx);
            textView = new TextView(mCtx);
            // The label size is fixed at 12sp, and addTab sets its text from szTextDesc.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        private Drawable getDrawableByRsid(int nRsid) {
            return mCtx.getResources().getDrawable(nRsid);
        }

        /**
         * The normal drawable is resolved from nRsidNormal on first call and reused afterwards, so
         * changing nRsidNormal later has no effect.
         */
        public void setNormal() {
            if (drawable_normal == null) {
                drawable_normal = getDrawableByRsid(nRsidNormal);
            }

            imageView.setImageDrawable(drawable_normal);

            textView.setTextColor(nColor_Normal);
        }

        public void setPressed() {
            if (drawable_pressed == null) {
                drawable_pressed = getDrawableByRsid(nRsidPressed);
            }
            imageView.setImageDrawable(drawable_pressed);


            // The pressed label colour depends on the package configuration, and the fixed red in
            // nColor_Pressed is only the fallback.
            if (PackageConfigUtils.isPackage6())
                textView.setTextColor(Color.parseColor("#FF479E"));
            else if (PackageConfigUtils.isPackage7()||PackageConfigUtils.isPackage8()) {
                textView.setTextColor(Color.parseColor("#4a6ed8"));

            }else if (PackageConfigUtils.isPackage3()){
                textView.setTextColor(Color.parseColor("#4C6ED9"));

            }else {
                textView.setTextColor(nColor_Pressed);

            }
        }

    }

    public TabItem getCurrentTabItem() {
        return mCurrentTabItem;
    }
}
