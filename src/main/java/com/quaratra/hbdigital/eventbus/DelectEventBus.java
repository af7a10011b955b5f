package com.quaratra.hbdigital.eventbus;

/**
 * Search history: type "1" clears it, "2" searches name again ("3" re-stores it).
 */
public class DelectEventBus {
    public String type;
    public String name;

    public DelectEventBus(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
