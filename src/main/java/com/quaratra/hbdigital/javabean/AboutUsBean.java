package com.quaratra.hbdigital.javabean;

/**
 * data.appInfo.androidApp of the version reply.
 */
public class AboutUsBean {
    public String version;
    public int versionnum;
    public String changeLog;
    public String download;
}
