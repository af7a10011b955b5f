package com.quaratra.hbdigital.javabean;

/**
 * One photo-effect tool of data.aitool (tool_tag rxdmh, txfgzh or hbtxss).
 */
public class EffectsBean {
    public String tool_tag;
    public String tool_name;
}
