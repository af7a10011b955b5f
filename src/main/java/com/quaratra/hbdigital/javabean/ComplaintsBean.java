package com.quaratra.hbdigital.javabean;

/**
 * A picture slot of the report screen; an empty url is the "add picture" slot.
 */
public class ComplaintsBean {
    public String url;
}
