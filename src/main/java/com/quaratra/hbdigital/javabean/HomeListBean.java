package com.quaratra.hbdigital.javabean;

/**
 * One home-feed item of data.list.
 */
public class HomeListBean {
    public String cover_image;
    public String title;
    public String prompt;
    public String style;
    public String image_ratio;
}
