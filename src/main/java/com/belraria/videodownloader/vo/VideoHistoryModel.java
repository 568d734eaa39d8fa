package com.belraria.videodownloader.vo;

import android.content.Context;
import android.text.format.DateUtils;

import com.belraria.videodownloader.utils.Utility;

import org.json.JSONArray;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One downloaded (or downloading) post, stored in td_video_history. video_url holds either one
 * URL or a JSON array of media objects (each with media_type); local_file_path holds one or more
 * paths separated by commas. The fields without @Column are runtime state only.
 */
@Table(name = "td_video_history")
public class VideoHistoryModel implements Serializable {
    public static final String MEDIA_TYPE_MP4 = "mp4";
    public static final String MEDIA_TYPE_IMAGE = "jpg";
    public static final String MEDIA_TYPE_ANIMATED_GIF = "gif";
    public static final String MEDIA_TYPE_MUTIPLY = "multiply";

    @Column(name = "history_id", isId = true)
    public String history_id;
    @Column(name = "origin_url")
    public String origin_url;
    @Column(name = "video_url")
    public String video_url;
    @Column(name = "thumb_url")
    public String thumb_url;
    @Column(name = "user_profile_url")
    public String user_profile_url;
    @Column(name = "user_name")
    public String user_name;
    @Column(name = "title")
    public String title;
    @Column(name = "media_type")
    public String media_type;
    @Column(name = "media_tags")
    public String media_tags;
    @Column(name = "local_file_path")
    public String local_file_path;
    @Column(name = "create_time")
    public String create_time;
    @Column(name = "is_download_finished")
    public int is_download_finished;
    @Column(name = "is_audio_download_finished")
    public int is_audio_download_finished;
    @Column(name = "time")
    public long time;
    @Column(name = "size")
    public long size;
    @Column(name = "video_quality")
    public String video_quality;
    @Column(name = "is_multiply_media")
    public boolean is_multiply_media;
    @Column(name = "stories_item_pk")
    public String stories_item_pk;
    @Column(name = "is_private")
    public int is_private;

    public String stories_item_id;
    public long taken_at;
    public boolean is_downloading;
    public float download_percent;
    public float has_download_percent;
    public boolean is_query_size;
    public int download_id;
    public int notify_id;
    /**
     * Not a column, so it is true on every new instance.
     */
    public boolean has_dialog_ads = true;
    public boolean isMergeingAV;

    public boolean isFbUrl() {
        return Utility.isFacebookUrl(origin_url);
    }

    public boolean isVideo() {
        return MEDIA_TYPE_MP4.equals(media_type);
    }

    /**
     * True when the flag is set or there is more than one item: a JSON array with two entries, or
     * a local_file_path such as "a.jpg,b.jpg".
     */
    public boolean isMulitiplyMedia() {
        return is_multiply_media || getMediaCount() > 1;
    }

    /**
     * The title, or the tags when there is no title.
     */
    public String getTitle() {
        return Utility.isNullOrEmpty(title) ? Utility.getSafeString(media_tags) : title;
    }

    /**
     * size is in bytes. Zero or negative gives "", and 3145728 gives "3.00MB".
     */
    public String getMbSizeDesc() {
        if (size <= 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    /**
     * The duration (time, in seconds) as m:ss, or h:mm:ss from one hour on.
     */
    public String getVideoTime() {
        // time is in seconds: 3725 gives "1:02:05" and 125 gives "2:05".
        if (time >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
        }
        return String.format(Locale.US, "%d:%02d", time / 60, time % 60);
    }

    /**
     * Null when video_url is a single URL (not starting with "[") or does not parse. A parse error
     * is only printed.
     */
    private JSONArray mediaArray() {
        String url = Utility.getSafeString(video_url).trim();
        if (url.startsWith("[")) {
            try {
                return new JSONArray(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The media type shared by all items, MEDIA_TYPE_MUTIPLY when they differ.
     */
    public String getMediaType() {
        JSONArray array = mediaArray();
        // An empty array falls back to the media_type column, as a single URL does.
        if (array == null || array.length() == 0) {
            return Utility.getSafeString(media_type);
        }
        // An item without media_type reads as "", so next to a typed item it gives
        // MEDIA_TYPE_MUTIPLY.
        String type = array.optJSONObject(0).optString("media_type");
        for (int i = 1; i < array.length(); i++) {
            if (!type.equals(array.optJSONObject(i).optString("media_type"))) {
                return MEDIA_TYPE_MUTIPLY;
            }
        }
        return type;
    }

    public int getMediaCount() {
        // An array gives its own length, even 0. Otherwise the comma-separated paths are counted,
        // with at least 1, since "," splits to nothing.
        JSONArray array = mediaArray();
        if (array != null) {
            return array.length();
        }
        return Math.max(1, Utility.getSafeString(local_file_path).split(",").length);
    }

    /**
     * The hashtags of the tags (or of the title when there are no tags), space-separated: "a #x b"
     * gives "#x".
     */
    public String getTags() {
        String text = Utility.isNullOrEmpty(media_tags) ? Utility.getSafeString(title) : media_tags;
        StringBuilder tags = new StringBuilder();
        // Letters and digits of any script and underscore, so "#a-b" yields "#a".
        Matcher matcher = Pattern.compile("#[\\p{L}\\p{N}_]+").matcher(text);
        while (matcher.find()) {
            tags.append(tags.length() > 0 ? " " : "").append(matcher.group());
        }
        return tags.toString();
    }

    /**
     * How long ago the post was taken (taken_at, else create_time), e.g. "5 minutes ago".
     */
    public String getTokenDesc(Context ctx) {
        // taken_at is in seconds. When it is zero or unset, create_time is parsed as local time,
        // and a null or unparsable value gives "".
        long millis = taken_at * 1000;
        if (millis <= 0) {
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(create_time).getTime();
            } catch (Exception e) {
                return "";
            }
        }
        // The smallest unit is a minute, so spans under a minute are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
