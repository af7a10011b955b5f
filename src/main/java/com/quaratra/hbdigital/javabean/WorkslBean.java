package com.quaratra.hbdigital.javabean;

/**
 * One work of data.worklist; status "1" generating, "2" done, "3" failed.
 */
public class WorkslBean {
    public String title;
    public String status;
    public String result_image;
    public String result_info;
    public String task_type;
    public String style;
    public String image_ratio;
}
