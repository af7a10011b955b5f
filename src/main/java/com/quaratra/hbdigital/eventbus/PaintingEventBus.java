package com.quaratra.hbdigital.eventbus;

/**
 * Painting chips: type "1" size chosen, "2" style chosen; name holds the chip name.
 */
public class PaintingEventBus {
    public String type;
    public String name;

    public PaintingEventBus(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
