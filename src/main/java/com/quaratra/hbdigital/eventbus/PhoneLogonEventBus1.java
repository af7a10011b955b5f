package com.quaratra.hbdigital.eventbus;

/**
 * Login or payment succeeded (type "1"): the my page reloads.
 */
public class PhoneLogonEventBus1 {
    public String type;

    public PhoneLogonEventBus1(String type) {
        this.type = type;
    }
}
