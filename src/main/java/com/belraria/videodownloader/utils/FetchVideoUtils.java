/*
 * Resolves an Instagram URL into VideoHistoryModel items. fetchVideo runs one blocking OkHttp
 * request on a new thread. URLs containing "/api/v1/" are parsed as reels JSON; any other page is
 * searched for its embedded shortcode_media object, which findJsonObject cuts out of the raw text.
 * The raw body also goes into GlobalSetting.szCurrentHtml. A missing or unparsable result turns
 * into an error code, and the callback is posted to the main thread with exactly one of the two
 * outcomes.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves an Instagram url into its media: the embed or post page of a post/reel/tv (its
 * shortcode_media JSON) or the reels_media API of stories and highlights. Results and errors are
 * delivered on the main thread.
 */
public class FetchVideoUtils {
    /** Error codes: 0 resolve failed, 404 private video, 405 topic not exist, 406 private account,
     * 407 linked to Facebook, 408 private profile, -1 silent. */
    public interface IDownloadFinisheCallback {
        /**
         * Called on the main thread, and only with a non-empty list.
         */
        void onDownloadFinished(List<VideoHistoryModel> list);

        /**
         * This class produces 0, 405, 406 or 408. An exception, a non-404 HTTP error or an empty
         * result all give 0.
         */
        void onDownloadFailed(int errorCode);
    }

    /**
     * Created on first use and then shared by every caller.
     */
    private static FetchVideoUtils _this;
    /**
     * One OkHttpClient is reused across all fetches.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * ctx is not used.
     */
    public static FetchVideoUtils sharedInstance(Context ctx) {
        if (_this == null) {
            _this = new FetchVideoUtils();
        }
        return _this;
    }

    public void fetchVideo(final String url, final IDownloadFinisheCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 unless one of the recognised cases below sets it, so any unrecognised
                // outcome reports 0.
                int error = 0;
                ArrayList<VideoHistoryModel> list = null;
                try {
                    Request.Builder builder = new Request.Builder().url(url).header("User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
                    // The cookie header is added only when Utility.isNullOrEmpty reports
                    // GlobalSetting.COOKIE_INS as set.
                    if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                        builder.header("Cookie", GlobalSetting.COOKIE_INS);
                    }
                    try (Response response = mClient.newCall(builder.build()).execute()) {
                        // The body is read before the status is checked, so szCurrentHtml also
                        // holds error pages.
                        String body = response.body().string();
                        GlobalSetting.szCurrentHtml = body;
                        // A 404 becomes 405. Other failed statuses leave 0.
                        if (response.code() == 404) {
                            error = 405;
                        } else if (response.isSuccessful()) {
                            // A body that is not JSON makes the JSONObject constructor throw,
                            // which ends as code 0.
                            if (url.contains("/api/v1/")) {
                                list = parseReelsMedia(new JSONObject(body));
                            } else {
                                // Only when shortcode_media is missing are the private markers
                                // checked, in order: EmbedIsPrivate gives 406, otherwise the
                                // user-props marker gives 408, and a page with neither leaves 0.
                                JSONObject media = findJsonObject(body, "\"shortcode_media\":");
                                if (media != null) {
                                    list = parseShortcodeMedia(media);
                                } else if (body.contains("EmbedIsPrivate")) {
                                    error = 406;
                                } else if (body.contains("\"props\":{\"user\":{\"id\":\"")) {
                                    error = 408;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every exception is thrown before error can change, so a failed request or
                    // parse always reports 0 with no list.
                    e.printStackTrace();
                }
                final ArrayList<VideoHistoryModel> result = list;
                final int code = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is reported as a failure, for example a sidecar whose edge
                        // list is empty.
                        if (result != null && result.size() > 0) {
                            callback.onDownloadFinished(result);
                        } else {
                            callback.onDownloadFailed(code);
                        }
                    }
                });
            }
        }).start();
    }

    /** The JSON object that follows key in the page text, or null. */
    private static JSONObject findJsonObject(String text, String key) {
        // Only the first occurrence of key is used.
        int start = text.indexOf(key);
        if (start < 0) {
            return null;
        }
        // When no '{' follows the key, start is -1 and the loop condition returns null without
        // scanning.
        start = text.indexOf('{', start + key.length());
        int depth = 0;
        boolean inString = false;
        // Braces are counted only outside string literals. For "shortcode_media":{"a":"}","b":{}}
        // the brace inside "}" is skipped, the inner {} goes to depth 2 and back to 1, and the
        // last brace reaches 0 and ends the object.
        for (int i = start; start >= 0 && i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                // A backslash skips the next character, so an escaped quote does not end the
                // string.
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                try {
                    return new JSONObject(text.substring(start, i + 1));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Turns a post object into one model per media node: the sidecar's children when present,
     * otherwise the post itself. All nodes share the post's caption and owner.
     */
    private static ArrayList<VideoHistoryModel> parseShortcodeMedia(JSONObject media) {
        ArrayList<VideoHistoryModel> list = new ArrayList<>();
        JSONObject owner = media.optJSONObject("owner");
        String caption = "";
        // Only the first caption edge's text is used; a post without captions keeps "".
        JSONArray captions = media.optJSONObject("edge_media_to_caption") == null ? null
                : media.optJSONObject("edge_media_to_caption").optJSONArray("edges");
        if (captions != null && captions.length() > 0) {
            caption = captions.optJSONObject(0).optJSONObject("node").optString("text");
        }
        JSONArray children = media.optJSONObject("edge_sidecar_to_children") == null ? null
                : media.optJSONObject("edge_sidecar_to_children").optJSONArray("edges");
        List<JSONObject> nodes = new ArrayList<>();
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                nodes.add(children.optJSONObject(i).optJSONObject("node"));
            }
        } else {
            nodes.add(media);
        }
        for (JSONObject node : nodes) {
            VideoHistoryModel model = new VideoHistoryModel();
            boolean isVideo = node.optBoolean("is_video");
            model.thumb_url = node.optString("display_url");
            // An image's download URL is its display_url, so for images video_url and thumb_url
            // are the same.
            model.video_url = isVideo ? node.optString("video_url") : model.thumb_url;
            model.media_type = isVideo ? VideoHistoryModel.MEDIA_TYPE_MP4 : VideoHistoryModel.MEDIA_TYPE_IMAGE;
            JSONObject dimensions = node.optJSONObject("dimensions");
            if (dimensions != null) {
                model.video_quality = dimensions.optInt("width") + "x" + dimensions.optInt("height");
            }
            // Seconds are truncated, so 12.7 becomes 12; images without a duration get 0.
            model.time = (long) node.optDouble("video_duration", 0);
            if (owner != null) {
                model.user_name = owner.optString("username");
                model.user_profile_url = owner.optString("profile_pic_url");
            }
            model.title = caption;
            model.media_tags = caption;
            // For example, a three-item sidecar gives three models, each flagged as multi-media; a
            // single post gives one unflagged model.
            model.is_multiply_media = nodes.size() > 1;
            list.add(model);
        }
        return list;
    }

    /**
     * Collects reels from both the "reels" map values and the "reels_media" array, then makes one
     * model per item across all of them. A reel listed in both places yields its items twice.
     */
    private static ArrayList<VideoHistoryModel> parseReelsMedia(JSONObject json) {
        List<JSONObject> reels = new ArrayList<>();
        JSONObject reelsById = json.optJSONObject("reels");
        if (reelsById != null) {
            for (Iterator<String> it = reelsById.keys(); it.hasNext(); ) {
                reels.add(reelsById.optJSONObject(it.next()));
            }
        }
        JSONArray reelsMedia = json.optJSONArray("reels_media");
        for (int i = 0; reelsMedia != null && i < reelsMedia.length(); i++) {
            reels.add(reelsMedia.optJSONObject(i));
        }
        ArrayList<VideoHistoryModel> list = new ArrayList<>();
        for (JSONObject reel : reels) {
            JSONArray items = reel.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // The item's own user wins; otherwise the reel's user is used.
                JSONObject user = item.optJSONObject("user") != null ? item.optJSONObject("user") : reel.optJSONObject("user");
                VideoHistoryModel model = new VideoHistoryModel();
                // Expects image_versions2 with candidates and takes the first candidate. If either
                // is missing, the resulting exception is caught in fetchVideo and reported as 0.
                JSONObject image = item.optJSONObject("image_versions2").optJSONArray("candidates").optJSONObject(0);
                JSONArray videos = item.optJSONArray("video_versions");
                // An item counts as a video only when media_type is 2 and it has at least one
                // video version; otherwise the image candidate is downloaded.
                boolean isVideo = item.optInt("media_type") == 2 && videos != null && videos.length() > 0;
                JSONObject best = isVideo ? videos.optJSONObject(0) : image;
                model.thumb_url = image.optString("url");
                model.video_url = best.optString("url");
                model.media_type = isVideo ? VideoHistoryModel.MEDIA_TYPE_MP4 : VideoHistoryModel.MEDIA_TYPE_IMAGE;
                // Quality comes from the chosen source, meaning the first video version for videos
                // and the first image candidate for images.
                model.video_quality = best.optInt("width") + "x" + best.optInt("height");
                model.time = (long) item.optDouble("video_duration", 0);
                model.stories_item_pk = item.optString("pk");
                model.stories_item_id = item.optString("id");
                model.taken_at = item.optLong("taken_at");
                if (user != null) {
                    model.user_name = user.optString("username");
                    model.user_profile_url = user.optString("profile_pic_url");
                }
                list.add(model);
            }
        }
        // The flag counts items across all reels, so two reels with one item each mark both models
        // as multi-media.
        for (VideoHistoryModel model : list) {
            model.is_multiply_media = list.size() > 1;
        }
        return list;
    }
}
