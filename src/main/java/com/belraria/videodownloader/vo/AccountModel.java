package com.belraria.videodownloader.vo;

import h.b.d.c.a;
import h.b.d.c.b_2;

import java.util.Date;

@b_2(name = "td_account")
public class AccountModel {

    /**
     * Of the id fields in these models, only account_id is marked autoGen as well as isId.
     */
    @a(name = "account_id", autoGen = true, isId = true)
    public int account_id;

    @a(name = "user_id")
    public String user_id;

    @a(name = "cookie")
    public String cookie;

    @a(name = "user_name")
    public String user_name;

    @a(name = "profile_url")
    public String profile_url;

    @a(name = "create_time")
    public Date create_time;

    @a(name = "is_checked")
    public int is_checked;
}
