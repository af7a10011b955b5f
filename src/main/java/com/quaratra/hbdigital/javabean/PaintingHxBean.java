package com.quaratra.hbdigital.javabean;

/**
 * Size or quality chip (built in code, not parsed).
 */
public class PaintingHxBean {
    public String id;
    public String name;
    public boolean isxz;
}
