// Stand-in for the one-key login SDK (com.mobile.auth.gatewayauth.PnsReporter, what
// PhoneNumberAuthHelper.getReporter() returns), a carrier sign-in service that no registry we
// reach serves. The logger switch is only kept.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
