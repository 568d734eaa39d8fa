package com.belraria.videodownloader.vo;

import d.a.a.a;

/**
 * Adds only a VideoHistoryModel to a; nothing else is overridden.
 */
public class OptionMenuExt extends a {
    public VideoHistoryModel videoHistoryModel;

    public VideoHistoryModel getVideoHistoryModel() {
        return videoHistoryModel;
    }

    public void setVideoHistoryModel(VideoHistoryModel videoHistoryModel) {
        this.videoHistoryModel = videoHistoryModel;
    }
}
