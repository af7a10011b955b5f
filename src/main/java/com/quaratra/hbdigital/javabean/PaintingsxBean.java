package com.quaratra.hbdigital.javabean;

/**
 * Style chip (built in code, not parsed).
 */
public class PaintingsxBean {
    public String id;
    public String name;
    public boolean isxz;
}
