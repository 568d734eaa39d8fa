package com.belraria.videodownloader.vo;

import com.belraria.videodownloader.utils.Utility;

import h.b.d.c.a;
import h.b.d.c.b_2;

import java.io.Serializable;

@b_2(name = "td_article")
public class ArticleModel implements Serializable {

    @a(name = "article_id", isId = true)
    public String article_id;

    @a(name = "title")
    public String title;

    @a(name = "content")
    public String content;

    @a(name = "browse_times")
    public int browse_times;

    @a(name = "sort")
    public int sort;

    @a(name = "publish_time")
    public String publish_time;

    @a(name = "cover_pic_url")
    public String cover_pic_url;

    @a(name = "position_type")
    public int position_type;

    @a(name = "url")
    public String url;

    @a(name = "lang_code")
    public String lang_code;

    @a(name = "article_type")
    public int article_type;

    @a(name = "only_locked_article")
    public int only_locked_article;

    /**
     * Removes every "00:00:00" in the text, so a midnight timestamp keeps its date and the space
     * before it, while other times stay intact.
     */
    public String getPublishTime() {
        return Utility.getSafeString(publish_time).replace("00:00:00", "");
    }

}
