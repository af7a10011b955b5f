package com.quaratra.hbdigital.javabean;

/**
 * What the update dialog and the apk download take; filled from AboutUsBean.
 */
public class VersionUpgradeBean {
    public int id;
    public String version_name;
    public int version_code;
    public String content;
    public String is_must_update;
    public String file_url;
}
