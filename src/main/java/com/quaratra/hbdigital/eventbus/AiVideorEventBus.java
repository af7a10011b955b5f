package com.quaratra.hbdigital.eventbus;

/**
 * Video style chosen in the style dialog; type holds the style name.
 */
public class AiVideorEventBus {
    public String type;

    public AiVideorEventBus(String type) {
        this.type = type;
    }
}
