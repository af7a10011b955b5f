package com.quaratra.hbdigital.eventbus;

/**
 * WeChat login answered; type holds the auth code.
 */
public class PhoneLogonEventBus {
    public String type;

    public PhoneLogonEventBus(String type) {
        this.type = type;
    }
}
