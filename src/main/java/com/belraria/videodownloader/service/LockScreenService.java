/*
 * The loop uses isRecved to unregister the receiver it registered on the previous pass before
 * registering it again, so at most one registration is live. onDestroy interrupts the sleep, waits
 * for the thread to finish and only then unregisters, so a pass that is mid-registration cannot
 * leave the receiver registered.
 */
package com.belraria.videodownloader.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.belraria.videodownloader.widget.LockScreenReceiver;

/**
 * Keeps LockScreenReceiver registered for screen-off, battery-changed and user-present broadcasts.
 * A background loop refreshes the registration every 30 s until the service is destroyed.
 */
public class LockScreenService extends Service {

    public LockScreenReceiver mLockScreenReceiver;

    /**
     * Static, so it is shared by every instance; the loop tests it before each pass.
     */
    public static boolean isServerRunning = true;

    /**
     * Stays false until the first registration, so the first pass skips unregistering a receiver
     * that was never registered.
     */
    public boolean isRecved = false;

    /** The refresh loop; interrupted when the service is destroyed. */
    public Thread mRefreshThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLockScreenReceiver = new LockScreenReceiver();
        mRefreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isServerRunning) {
                    Log.i("LockScreenService", "running");
                    if (isRecved) {
                        try {
                            // Throws if the previous registration failed; the error is caught and
                            // the pass continues.
                            unregisterReceiver(mLockScreenReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    registerRecv();
                    isRecved = true;
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        // onDestroy ends the loop.
                        break;
                    }
                }
            }
        });
        mRefreshThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshThread.interrupt();
        try {
            // The loop may be registering again; it stops before the receiver goes.
            mRefreshThread.join();
            unregisterReceiver(mLockScreenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerRecv() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Battery-changed is a sticky broadcast, so each registration delivers the current battery
        // state to the receiver at once, roughly every 30 seconds.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // A failed registration is dropped silently, and the next pass retries it after 30
            // seconds.
            registerReceiver(mLockScreenReceiver, filter);
        } catch (Exception e) {
        }
    }
}
