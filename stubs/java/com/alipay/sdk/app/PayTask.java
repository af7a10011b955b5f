// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that no registry we
// reach serves. Plain stand-in that answers unpaid: payV2 returns at once the result map of a
// payment the user did not complete (resultStatus "6001", user cancelled), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
