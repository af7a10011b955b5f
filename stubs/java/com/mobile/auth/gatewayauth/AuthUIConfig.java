// Stand-in for the one-key login SDK (com.mobile.auth.gatewayauth.AuthUIConfig and its Builder), a
// carrier sign-in service that no registry we reach serves. The stand-in shows no login page, so
// the builder's setters only keep their values.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private final int statusBarUIFlag;
    private final boolean statusBarHidden;
    private final int navColor;
    private final int statusBarColor;
    private final String privacyOneName;
    private final String privacyOneUrl;
    private final String privacyTwoName;
    private final String privacyTwoUrl;

    private AuthUIConfig(Builder b) {
        statusBarUIFlag = b.statusBarUIFlag;
        statusBarHidden = b.statusBarHidden;
        navColor = b.navColor;
        statusBarColor = b.statusBarColor;
        privacyOneName = b.privacyOneName;
        privacyOneUrl = b.privacyOneUrl;
        privacyTwoName = b.privacyTwoName;
        privacyTwoUrl = b.privacyTwoUrl;
    }

    public static class Builder {
        private int statusBarUIFlag;
        private boolean statusBarHidden;
        private int navColor;
        private int statusBarColor;
        private String privacyOneName;
        private String privacyOneUrl;
        private String privacyTwoName;
        private String privacyTwoUrl;

        public Builder setStatusBarUIFlag(int flag) {
            statusBarUIFlag = flag;
            return this;
        }

        public Builder setStatusBarHidden(boolean hidden) {
            statusBarHidden = hidden;
            return this;
        }

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwoName = name;
            privacyTwoUrl = url;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
