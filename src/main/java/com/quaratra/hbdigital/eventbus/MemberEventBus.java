package com.quaratra.hbdigital.eventbus;

/**
 * Membership plan chosen; type holds its packgeid.
 */
public class MemberEventBus {
    public String type;

    public MemberEventBus(String type) {
        this.type = type;
    }
}
