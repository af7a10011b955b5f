package com.quaratra.hbdigital.javabean;

/**
 * data of the pay reply: the Alipay order string and the WeChat PayReq fields.
 */
public class PlayBean {
    public String zfb_orderInfo;
    public WxOrderInfo wx_orderInfo;

    public static class WxOrderInfo {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String packtab;
        public String sign;
    }
}
