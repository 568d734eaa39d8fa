package com.belraria.videodownloader.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the gallery (MediaStore) in step with the files of a download; local_file_path holds
 * one or more paths separated by commas.
 */
public class MediaStoreUtils {

    private static String[] paths(VideoHistoryModel model) {
        ArrayList<String> list = new ArrayList<>();
        // Blank and whitespace-only pieces are dropped: "a.mp4, ,b.mp4" gives two trimmed paths,
        // and null gives none.
        for (String path : Utility.getSafeString(model.local_file_path).split(",")) {
            if (!path.trim().isEmpty()) {
                list.add(path.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    private static void removeEntry(Context ctx, String path) {
        try {
            // Matches the gallery row by its _data column, the stored file path. A failure is
            // printed, so the other paths are still handled.
            ctx.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the download's gallery entries and deletes its files.
     */
    public static void deleteFromMediaStore(Context ctx, VideoHistoryModel model) {
        for (String path : paths(model)) {
            // The entry goes before the file; the result of the file delete is ignored.
            removeEntry(ctx, path);
            new File(path).delete();
        }
    }

    /**
     * Scans the download's existing files into the gallery; with removeOld their old entries are
     * removed first.
     */
    public static void syncGalley(Context ctx, VideoHistoryModel model, boolean removeOld) {
        // Only paths whose files still exist are scanned, so a missing file gets no new gallery
        // entry.
        ArrayList<String> existing = new ArrayList<>();
        for (String path : paths(model)) {
            if (FileUtils.isFileExists(path)) {
                if (removeOld) {
                    removeEntry(ctx, path);
                }
                existing.add(path);
            }
        }
        if (existing.size() > 0) {
            // The application context keeps the scan from holding on to an activity.
            MediaScannerConnection.scanFile(ctx.getApplicationContext(), existing.toArray(new String[0]), null, null);
        }
    }
}
