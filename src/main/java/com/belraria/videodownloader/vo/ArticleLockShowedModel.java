package com.belraria.videodownloader.vo;

import h.b.d.c.a;
import h.b.d.c.b_2;

@b_2(name = "td_article_lock_showed")
public class ArticleLockShowedModel {

    @a(name = "article_id", isId = true)
    public String article_id;

    /**
     * show_time is kept as a String, not a Date like AccountModel.create_time.
     */
    @a(name = "show_time")
    public String show_time;

}
