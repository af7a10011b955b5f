package com.quaratra.hbdigital.javabean;

/**
 * Category or comic-style chip (built in code, not parsed).
 */
public class HomeHxBean {
    public String id;
    public String name;
    public boolean isxz;
}
