package com.quaratra.hbdigital.javabean;

/**
 * data.userinfo of the user-info reply. tokens is the point balance as text.
 */
public class MyUserInfo {
    public String tokens;
    public String cover;
    public String nickname;
    public String bid;
    public String vipovertime;
    public String viptype;
}
