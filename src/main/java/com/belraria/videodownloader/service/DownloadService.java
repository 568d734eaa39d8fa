/*
 * Runs each requested download as a chain of FileDownloader tasks, one per URL of a history item.
 * Entry i of the URL list is written to entry i of the model's comma-separated local paths.
 * startDownload resets the model's progress fields and checks both lists. downloadItem starts one
 * task, and that task's completed callback starts the next. onFinished or onFailed then closes the
 * item. Every callback mutates the same VideoHistoryModel object and sends it to the registered
 * Messenger clients, while one notification per item, keyed by notify_id, mirrors its state.
 */
package com.belraria.videodownloader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.SplashActivity;
import com.belraria.videodownloader.utils.MediaStoreUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads history items with FileDownloader. Clients talk to it through a Messenger: what=2
 * registers msg.replyTo, 275 clears the clients, 259 starts the model in Bundle "model". It sends
 * back 1 (progress, Bundle "model"), 261 (finished, obj = model) and 22 (error, Bundle
 * "arrayVideos").
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download";
    /** A finished download's channel while the sound switch is on: Android 8+ plays only a channel's sound. */
    private static final String CHANNEL_SOUND_ID = "download_sound";
    /**
     * Process-wide counter for items that arrive without a notification id. The first such item
     * gets 1001, the next 1002, and the counter starts over when the process restarts.
     */
    private static int nNotifyId = 1000;
    /**
     * The Messengers registered by what=2, in registration order. Duplicates are kept, so a client
     * registering twice gets every message twice. Dead clients are removed by send.
     */
    private final List<Messenger> mClients = new ArrayList<>();
    /**
     * The handler runs on the main looper, so registration, clearing and every startDownload call
     * happen on the main thread.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                if (msg.replyTo != null) {
                    mClients.add(msg.replyTo);
                }
            } else if (msg.what == 275) {
                mClients.clear();
            } else if (msg.what == 259) {
                // msg.obj must be a Bundle holding a VideoHistoryModel under "model"; a missing or
                // different obj throws here.
                startDownload((VideoHistoryModel) ((Bundle) msg.obj).getSerializable("model"));
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android 8. Both are created on every onCreate, and creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "download", NotificationManager.IMPORTANCE_LOW));
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_SOUND_ID, "download sound", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only by binding; all commands come through this Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it. Start intents carry no work, since
        // downloads begin only from bound messages.
        return START_STICKY;
    }

    private void startDownload(final VideoHistoryModel model) {
        final List<String> urls = new ArrayList<>();
        // For example, "a.mp4,b.mp4" gives two paths. String.split drops trailing empty entries,
        // so "a.mp4," gives one.
        final String[] paths = model.local_file_path.split(",");
        // A multi-media row keeps the JSON array insertAndDownloadJpg wrote; a story item of a batch
        // is flagged multi-media too but holds its own single url.
        if (model.video_url.startsWith("[")) {
            // A parse error part way through leaves the URLs read so far. The size check below
            // then usually fails the item, for example two URLs against three paths.
            try {
                JSONArray array = new JSONArray(model.video_url);
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getJSONObject(i).getString("url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            urls.add(model.video_url);
        }
        // These fields are reset before the checks, so even an item that fails at once is sent to
        // clients as not downloading and unfinished.
        model.is_downloading = true;
        model.is_download_finished = 0;
        model.download_percent = 0;
        model.has_download_percent = 0;
        // An item that already has an id keeps it, so a retry replaces the same notification and
        // reuses the same PendingIntent request code.
        if (model.notify_id == 0) {
            model.notify_id = ++nNotifyId;
        }
        // The paths and URLs are paired by index, so a count mismatch or an empty URL list fails
        // the item before any file is touched.
        if (urls.size() == 0 || urls.size() != paths.length) {
            onFailed(model);
            return;
        }
        // Posts the 0% notification and tells clients that the item has started, before the first
        // task is created.
        notifyProgress(model);
        downloadItem(model, urls, paths, 0, 0);
    }

    /** Downloads entry index of the item, then the next one; totalBytes counts what is done. */
    private void downloadItem(final VideoHistoryModel model, final List<String> urls, final String[] paths,
                              final int index, final long totalBytes) {
        // Creates the target folder; the result of mkdirs is ignored, and a failure shows up later
        // as a task error.
        new File(paths[index]).getParentFile().mkdirs();
        BaseDownloadTask task = FileDownloader.getImpl().create(urls.get(index)).setPath(paths[index])
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // An unknown size (totalBytes 0 or less) counts as no progress inside the
                        // entry, so the overall value then moves only when an entry completes.
                        float part = totalBytes > 0 ? (float) soFarBytes / totalBytes : 0;
                        // Overall fraction across entries. For example, with three URLs, index 1
                        // at 50% gives (1 + 0.5) / 3 = 0.5, which notifyProgress shows as 50%.
                        model.download_percent = (index + part) / urls.size();
                        model.has_download_percent = model.download_percent;
                        notifyProgress(model);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Adds the size of the file now on disk to the running total. Files of
                        // 1000 and 500 bytes give 1500, which onFinished stores as the model size.
                        long bytes = totalBytes + new File(paths[index]).length();
                        if (index + 1 < urls.size()) {
                            // The next entry starts only after this one completes, so entries
                            // download one at a time and in list order.
                            downloadItem(model, urls, paths, index + 1, bytes);
                        } else {
                            onFinished(model, bytes);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Only clients hear about a pause. The notification stays as last posted,
                        // and the chain stops at this entry.
                        model.is_downloading = false;
                        send(Message.obtain(null, 1, modelBundle(model)));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        // One failing entry fails the whole item, and later entries are never
                        // started. Files already downloaded stay on disk.
                        onFailed(model);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        // Overwritten for each entry, so it holds the id of the task for the entry currently
        // running.
        model.download_id = task.getId();
        task.start();
    }

    /**
     * Marks the model done, then writes path, size and finish state to the database, bumps the
     * success counter and hands the item to MediaStoreUtils.syncGalley.
     */
    private void onFinished(VideoHistoryModel model, long bytes) {
        model.is_downloading = false;
        model.is_download_finished = 1;
        model.download_percent = 1;
        model.has_download_percent = 1;
        model.size = bytes;
        DbViewModel db = DbViewModel.sharedInstance();
        db.updateLocalVideoFile(model.local_file_path, model.history_id);
        db.updateVideoSize(model.history_id, bytes);
        db.updateFinishDownload(model.history_id);
        // The counter is incremented as read-plus-one of the stored value, so two increments
        // interleaving on different threads could lose one.
        db.updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES,
                String.valueOf(db.getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES) + 1));
        MediaStoreUtils.syncGalley(this, model, false);

        // The sound switch picks both the channel and the explicit sound: the channel controls
        // sound on Android 8 and later, while setSound covers older versions.
        boolean sound = SpUtils.getDownloadNotifySound();
        NotificationCompat.Builder builder = notificationBuilder(model, sound ? CHANNEL_SOUND_ID : CHANNEL_ID, NotificationModel.ACTION_PLAY_VIDEO)
                .setContentText(getString(model.isVideo() ? R.string.has_saved_video : R.string.has_saved_image))
                .setAutoCancel(true);
        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // Uses the same id as the ongoing progress notification, so it replaces that notification
        // with a non-ongoing, auto-cancelling one.
        notificationManager().notify(model.notify_id, builder.build());
        // Clients get a final progress update (what=1) at 100% first, then the finished message
        // (what=261) with the model as obj.
        send(Message.obtain(null, 1, modelBundle(model)));
        send(Message.obtain(null, 261, model));
    }

    /**
     * Marks the item as neither downloading nor finished, replaces its notification with an error
     * that opens the download screen, and reports the failure twice: to Messenger clients as
     * what=22, and as an app-internal broadcast.
     */
    private void onFailed(VideoHistoryModel model) {
        model.is_downloading = false;
        model.is_download_finished = 0;
        notificationManager().notify(model.notify_id, notificationBuilder(model, CHANNEL_ID, NotificationModel.ACTION_NAV_DOWNLOAD)
                .setContentText(StringUtils.getRsString(this, "download_error")).setAutoCancel(true).build());
        ArrayList<VideoHistoryModel> arrayVideos = new ArrayList<>();
        arrayVideos.add(model);
        Bundle bundle = new Bundle();
        bundle.putSerializable("arrayVideos", arrayVideos);
        send(Message.obtain(null, 22, bundle));
        Intent intent = new Intent("ACTION_DOWNLOAD_FAIL");
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("videoInfo", model);
        sendBroadcast(intent);
    }

    private void notifyProgress(VideoHistoryModel model) {
        // The cast truncates, so 0.999 shows as 99% and only exactly 1 shows as 100.
        int percent = (int) (model.download_percent * 100);
        // setOngoing keeps the notification from being swiped away while downloading. onFinished
        // or onFailed later replace it under the same notify_id.
        notificationManager().notify(model.notify_id, notificationBuilder(model, CHANNEL_ID, NotificationModel.ACTION_NAV_DOWNLOAD)
                .setContentText(percent + "%").setProgress(100, percent, false).setOngoing(true).build());
        send(Message.obtain(null, 1, modelBundle(model)));
    }

    /** A tap opens the app through SplashActivity, as ClipboardMonService.navMain does, with the action. */
    private NotificationCompat.Builder notificationBuilder(VideoHistoryModel model, String channelId, String action) {
        // Only the play action carries the model; the download-screen action sends just the
        // action.
        NotificationModel params = new NotificationModel();
        params.action = action;
        if (NotificationModel.ACTION_PLAY_VIDEO.equals(action)) {
            params.objParam = model;
        }
        Intent toMain = new Intent(this, SplashActivity.class);
        toMain.putExtra("hasSplash", true);
        toMain.putExtra("params", params);
        toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // notify_id is the request code, so each item gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a later notification of the same item replace the extras.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_36)
                .setContentTitle(model.getTitle())
                .setContentIntent(PendingIntent.getActivity(this, model.notify_id, toMain, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Bundle modelBundle(VideoHistoryModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        return bundle;
    }

    private void send(Message msg) {
        // Iterates over a copy so that removing a dead client does not disturb the loop.
        for (Messenger client : new ArrayList<>(mClients)) {
            try {
                // Each client gets its own copy of the message, because a single Message cannot be
                // queued more than once.
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                mClients.remove(client);
            }
        }
    }
}
