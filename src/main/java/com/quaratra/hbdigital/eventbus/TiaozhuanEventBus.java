package com.quaratra.hbdigital.eventbus;

/**
 * Switch to the member tab (type "1").
 */
public class TiaozhuanEventBus {
    public String type;

    public TiaozhuanEventBus(String type) {
        this.type = type;
    }
}
