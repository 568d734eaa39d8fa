/*
 * Gives each page fragment a fixed setup order: the context is saved when the fragment attaches,
 * and on each view creation the fragment gets a new progress dialog, inflates its page with
 * setView, keeps it in view, and only then runs initControl and initData on it. Subclasses use
 * mCtx and view inside those methods, so both must be set first.
 */
package com.belraria.videodownloader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * onCreateView inflates the page with setView, then runs initControl and initData on it.
 */
public abstract class BaseFragment extends Fragment {
    public Context mCtx;
    public View view;
    public ProgressDlg mProgressDlg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onCreateView builds the progress dialog from it and subclasses use it
        // for views and toasts.
        mCtx = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mProgressDlg = new ProgressDlg(mCtx);
        // The field holds the latest inflated view; findLinearLayoutViewById searches it, so it
        // only works after onCreateView.
        view = setView(inflater);
        initControl(view);
        initData(view);
        return view;
    }

    public abstract View setView(LayoutInflater inflater);

    public abstract void initControl(View view);

    public abstract void initData(View view);

    /**
     * Tabs use this as their label, so a subclass that keeps the default gets a tab with no text.
     */
    public String getTitle() {
        return "";
    }

    public View findLinearLayoutViewById(int id) {
        return view.findViewById(id);
    }
}
