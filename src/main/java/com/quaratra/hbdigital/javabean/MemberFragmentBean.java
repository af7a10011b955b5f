package com.quaratra.hbdigital.javabean;

import java.util.List;

/**
 * data of the membership-plans reply: the plans and the agreement lines.
 */
public class MemberFragmentBean {
    public List<Membershipplan> membershipplan;
    public List<String> agreement;

    /**
     * One plan. isxz is the client-side selection, not part of the JSON.
     */
    public static class Membershipplan {
        public String packgeid;
        public String package_name;
        public String tokens_amount;
        public String daily_price;
        public String current_price;
        public String original_price;
        public boolean isxz;
    }
}
