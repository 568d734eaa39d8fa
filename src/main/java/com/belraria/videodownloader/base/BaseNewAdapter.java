/*
 * Keeps one LayoutInflater, set by setInflater, which getView(int) uses to inflate an item layout
 * with no parent; setInflater must run before the first getView call.
 */
package com.belraria.videodownloader.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * BaseAdapter with a LayoutInflater for its item layouts.
 */
public abstract class BaseNewAdapter extends BaseAdapter {
    public LayoutInflater mInflater;

    public void setInflater(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public View getView(int layoutId) {
        return mInflater.inflate(layoutId, null);
    }
}
