package com.belraria.videodownloader.vo;

import me.kareluo.ui.OptionMenu;

/**
 * Adds only a VideoHistoryModel to OptionMenu; nothing else is overridden.
 */
public class OptionMenuExt extends OptionMenu {
    public VideoHistoryModel videoHistoryModel;

    public VideoHistoryModel getVideoHistoryModel() {
        return videoHistoryModel;
    }

    public void setVideoHistoryModel(VideoHistoryModel videoHistoryModel) {
        this.videoHistoryModel = videoHistoryModel;
    }
}
