package com.belraria.videodownloader.vo;

import h.b.d.c.a;
import h.b.d.c.b_2;

@b_2(name = "td_system_param")
public class SystemParamModel {

    @a(name = "param_name", isId = true)
    public String param_name;

    /**
     * param_value is kept as text whatever kind of value it holds.
     */
    @a(name = "param_value")
    public String param_value;
}
