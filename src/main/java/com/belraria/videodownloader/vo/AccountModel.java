/*
 * Maps one row of the td_account table through xUtils annotations: a stored user id, cookie,
 * display name, profile URL, creation time and an integer checked flag.
 */
package com.belraria.videodownloader.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "td_account")
public class AccountModel {

    /**
     * account_id is the primary key, and the database fills it in on insert because autoGen is
     * set.
     */
    @Column(name = "account_id", autoGen = true, isId = true)
    public int account_id;

    @Column(name = "user_id")
    public String user_id;

    @Column(name = "cookie")
    public String cookie;

    @Column(name = "user_name")
    public String user_name;

    @Column(name = "profile_url")
    public String profile_url;

    @Column(name = "create_time")
    public Date create_time;

    @Column(name = "is_checked")
    public int is_checked;
}
