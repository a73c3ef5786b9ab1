/*
 * Shared app-wide values: the WeChat app id, the privacy page's address, SharedPreferences keys
 * and two mutable static flags.
 */
package com.zenmerix.jiepai.constant;

public class Constant {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String yinSiUrl = "https://www.app.example/yinsi.html";
    //节拍器速度
    public static final String SUDU = "su_du";
    public static final String PERMISSION_REFUSE = "permission_refuse";
    public static final String QQTOKEN = "qq_token";
    public static final String EXPIRESIN = "expires_in";
    public static final String OPENID = "open_id";
    public static final String NETTOKEN = "net_token";
    public static final String LOGINTYPE = "login_type";

    /**
     * Static and mutable: any class can change them, and both start as false in each new process.
     */
    public static boolean isMember = false;
    public static boolean isZx = false;
}
