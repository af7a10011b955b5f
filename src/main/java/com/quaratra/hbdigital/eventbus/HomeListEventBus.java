package com.quaratra.hbdigital.eventbus;

/**
 * Home category chosen; type holds the category name.
 */
public class HomeListEventBus {
    public String type;

    public HomeListEventBus(String type) {
        this.type = type;
    }
}
