package com.quaratra.hbdigital.eventbus;

/**
 * Report screen: type "1" asks to add a picture.
 */
public class MessageEventBus {
    public String type;

    public MessageEventBus(String type) {
        this.type = type;
    }
}
