package com.belraria.videodownloader.vo;

import h.b.d.c.a;
import h.b.d.c.b_2;

@b_2(name = "td_resolve_fail")
public class ResolveFailModel {

    /**
     * Unlike account_id, fail_id is marked isId without autoGen.
     */
    @a(name = "fail_id", isId = true)
    public String fail_id;

    @a(name = "type")
    public int type;

    @a(name = "url")
    public String url;

}
