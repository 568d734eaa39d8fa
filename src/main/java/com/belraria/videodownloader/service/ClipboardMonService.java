/*
 * Watches the clipboard from a background service and, when copied text passes Utility.isInsUrl,
 * posts a high-priority notification whose tap sends the link to MyReceiver as a broadcast.
 * onCreate makes the service its own clipboard listener, and a worker thread re-registers it every
 * 30 seconds while GlobalSetting.isClipMonServiceRunning holds; onDestroy removes the listener.
 * Each detected link replaces the previous alert, since both use notification id 257.
 */
package com.belraria.videodownloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.SplashActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.widget.MyReceiver;

public class ClipboardMonService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Obtained in onCreate and shared by the listener callback and the re-registration thread.
     */
    public ClipboardManager mClipboardManager;
    public Context mCtx;
    public WindowManager mWinMgr;

    public ClipboardMonService() {
    }

    private void navMain(final Context ctx, final NotificationModel modelParam) {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        FirebaseUtils.logEvent(ctx, "START_APP_FROM_CLIPBOARD");
                        Intent toMain = new Intent(ctx, SplashActivity.class);
                        toMain.putExtra("hasSplash", true);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (modelParam != null) {
                            toMain.putExtra("params", modelParam);
                        }
                        ctx.startActivity(toMain);
                    }
                },
                50);
    }

    private void createForegroundNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent intent = new Intent(this, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Notification notification = new Notification.Builder(this, "foreground_clip")
                    .setContentText("")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher_36)
                    .setContentIntent(PendingIntent.getActivity(this, 1, intent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("foreground_clip", "foreground_server", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(265, notification);
        }

    }

    /**
     * START_STICKY asks the system to recreate the service after killing it, calling this again
     * with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCtx = ClipboardMonService.this;
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The worker removes and then re-adds this listener, so it stays registered once rather
        // than piling up registrations. The flag is checked again only after each 30-second sleep,
        // so clearing it stops the loop up to 30 seconds later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (GlobalSetting.isClipMonServiceRunning) {
                    mClipboardManager.removePrimaryClipChangedListener(ClipboardMonService.this);
                    mClipboardManager.addPrimaryClipChangedListener(ClipboardMonService.this);
                    Log.i("ClipboardMonService", "xxxxx");
                    try {
                        // An interrupt only cuts the current sleep short; the loop keeps going
                        // while the flag holds.
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is looked up again before this listener is removed.
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mClipboardManager.removePrimaryClipChangedListener(this);
    }


    private void playDefaultNotify() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.media.Ringtone r = RingtoneManager.getRingtone(mCtx, notification);
        r.play();
    }

    @Override
    public void onPrimaryClipChanged() {
        // An empty clipboard returns early, so the clip below is only read when one exists.
        if (!mClipboardManager.hasPrimaryClip()) {
            return;
        }

        ClipData data = mClipboardManager.getPrimaryClip();
        //获取要拷贝的文本
        if (data.getItemCount() > 0) {
            // Only the first item of the clip is examined.
            CharSequence copyText = data.getItemAt(0).getText();
            String url = Utility.getSafeString(copyText);
            // Line breaks are stripped, so text copied with a trailing newline is tested without
            // it.
            url = url.replace("\n", "");
            // Only text accepted by Utility.isInsUrl raises the notification; anything else is
            // ignored.
            if (Utility.isInsUrl(url)) {
                FirebaseUtils.logEvent(mCtx, "INSLINK_DETECTED");

                int layout = R.layout.view_item_copy;
                // The same RemoteViews layout serves as both the collapsed and the expanded
                // content.
                RemoteViews contentView = new RemoteViews(mCtx.getPackageName(), layout);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, "clipdata");
                builder.setContent(contentView);
                builder.setCustomBigContentView(contentView);
                builder.setSmallIcon(R.mipmap.ic_launcher_36);
                builder.setAutoCancel(true);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                //添加声音
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                //添加震动
                long[] vibrates = new long[]{0, 500, 1000};
                builder.setVibrate(vibrates);
                builder.setDefaults(Notification.DEFAULT_ALL);

                // Tapping ll_container sends MyReceiver a broadcast with action
                // ACTION_NOTIFY_CLIPBOARD_DATA and the cleaned text as the "url" extra. Request
                // code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and swaps in the
                // newest url.
                Intent innerIntent = new Intent(mCtx, MyReceiver.class);
                innerIntent.putExtra("url", url);
                innerIntent.setAction(MyReceiver.ACTION_NOTIFY_CLIPBOARD_DATA);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 1, innerIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.ll_container, pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The previous alert with id 257 is cancelled first, so only the newest detected
                // link is shown.
                notificationManager.cancel(257);

                // From Android O a notification only appears on an existing channel, so the
                // "clipdata" channel the builder names is created before notify; creating it again
                // with the same id adds no second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("clipdata", "clipboardservice", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(false);

                    notificationChannel.enableVibration(true);

                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notificationManager.notify(257, builder.build());
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
