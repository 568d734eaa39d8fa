/*
 * Stores one setting in td_system_param, keyed by param_name, so each name maps to a single row.
 */
package com.belraria.videodownloader.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "td_system_param")
public class SystemParamModel {

    @Column(name = "param_name", isId = true)
    public String param_name;

    @Column(name = "param_value")
    public String param_value;
}
