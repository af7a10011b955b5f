package com.quaratra.hbdigital.eventbus;

/**
 * Works-library tab chosen; name holds the tab title.
 */
public class EventBusOrder {
    public String name;

    public EventBusOrder(String name) {
        this.name = name;
    }
}
