/*
 * Describes one parsed media item: its source URL, publisher names, and either a single video URL
 * or a list of Note entries in noteArray. getType classifies the item from those two fields.
 * resetFilePath swaps a placeholder in filePath for fileName. updateNoteArray rebuilds noteArray
 * from a JSON array that is stored in videoUrl, and it takes the overall fileName and filePath
 * from the first note.
 */
package com.belraria.videodownloader.vo;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlVo implements Cloneable {
    public String url;
    public String imageUrl;
    public String videoUrl;
    public String hashTag;
    public String fullname;
    public String username;
    public String profile_pic_url;
    public String resLink;
    public ArrayList noteArray = new ArrayList();
    public boolean isAudio = false;
    public boolean isVideo;
    public String fileName;
    public String filePath;
    public String title;

    /**
     * Returns 8 when noteArray holds any entry, otherwise 1 when videoUrl is non-empty, otherwise
     * 0. A non-empty note list wins even if videoUrl is also set.
     */
    public int getType() {
        if (noteArray != null && noteArray.size() != 0) {
            return 8;
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            return 1;
        }
        return 0;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public String renameByPublisherName(String type) {
        return fileName;
    }

    /**
     * Replaces every occurrence of type in filePath, but only when fileName is non-empty and
     * filePath contains type. For example, "a/TYPE.mp4" with type "TYPE" and fileName "clip"
     * becomes "a/clip.mp4". filePath must be non-null whenever fileName is set.
     */
    public String resetFilePath(String type) {
        if (!TextUtils.isEmpty(fileName) && filePath.contains(type)) {
            filePath = filePath.replace(type, fileName);
        }
        return filePath;
    }


    public boolean isExistVideo() {
        return false;
    }

    public String getVideoPath(Context context) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }

        return "";
    }

    public String getImagePath(Context context) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        return "";
    }

    public String getCoverImagePath(Context context) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }

        return "";
    }


    /**
     * 从 videoUrl 中保存的 JSON 数组还原 noteArray 中的各个 Note
     */
    public void updateNoteArray() {
        // Each index i is removed and then re-inserted, so noteArray must hold at least as many
        // entries as the JSON array; otherwise remove throws.
        if (noteArray.size() > 0) {
            try {
                JSONArray vArray = new JSONArray(videoUrl);// videoUrl在这里实质就是存入的JSONArray
                for (int i = 0; i < vArray.length(); i++) {
                    Note note = new Note();
                    JSONObject jsonObject = vArray.getJSONObject(i);
                    note.parseJsonFromDb(jsonObject);

                    if (i == 0) {
                        // 以第一个 note 的文件名和路径作为整体的文件名和路径
                        if (!TextUtils.isEmpty(note.getFileName())) {
                            fileName = note.getFileName();
                        }
                        if (TextUtils.isEmpty(note.getFilePath())) {
                        }
                        filePath = note.getFilePath();
                    }

                    // Removing and then adding at the same index replaces the placeholder in
                    // place, which keeps the list's order and size.
                    noteArray.remove(i);
                    noteArray.add(i, note);
                }
            } catch (JSONException e) {
                // If videoUrl is malformed, nothing is replaced; if a single element fails, the
                // notes before it stay replaced and the later entries keep their old values.
                e.printStackTrace();
            }
        }

    }

    @Override
    public HtmlVo clone() {
        try {
            // Object.clone copies fields shallowly, so the copy and the original share the same
            // noteArray list.
            return (HtmlVo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

}
