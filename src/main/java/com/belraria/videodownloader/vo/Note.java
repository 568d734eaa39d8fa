/*
 * Describes one entry of a multi-item post: image URL, optional video URL, saved file name and
 * path, and user name, all starting as empty strings. Two JSON forms are read. parseJsonFromHtml
 * takes display_url, is_video and video_url from page data. toJsonObj and parseJsonFromDb write
 * and read a stored form with snake_case keys, so a note keeps all six fields through a save and
 * load.
 */
package com.belraria.videodownloader.vo;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable {

    public String imageUrl = "";
    public String videoUrl = "";
    public boolean isVideo;

    public String fileName = "";
    public String filePath = "";

    public String userName = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }


    public String getImagePath(Context context) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        return "";
    }

    public String getVideoPath(Context context) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }

        return "";
    }

    public JSONObject toJsonObj() {
        JSONObject imageJson = new JSONObject();
        try {
            // These key names must stay in step with parseJsonFromDb. On Android's org.json, a
            // null field value leaves its key out of the object.
            imageJson.put("image_url", getImageUrl());
            imageJson.put("is_video", isVideo());
            imageJson.put("video_url", getVideoUrl());
            imageJson.put("file_name", getFileName());
            imageJson.put("file_path", getFilePath());
            imageJson.put("user_name", getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageJson;
    }

    public void parseJsonFromHtml(JSONObject item) {
        // A missing key falls back to "" or false.
        setImageUrl(item.optString("display_url", ""));
        setVideo(item.optBoolean("is_video", false));

        // video_url is read only when is_video is true, so for an image item videoUrl keeps
        // whatever it held before.
        if (isVideo()) {
            setVideoUrl(item.optString("video_url", ""));
        }
    }

    /**
     * Reads back every key that toJsonObj writes; a missing key becomes "" or false, so partial
     * entries still load.
     */
    public void parseJsonFromDb(JSONObject item) {
        setImageUrl(item.optString("image_url", ""));
        setVideo(item.optBoolean("is_video", false));
        setVideoUrl(item.optString("video_url", ""));
        setFileName(item.optString("file_name", ""));
        setFilePath(item.optString("file_path", ""));
        setUserName(item.optString("user_name", ""));
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
