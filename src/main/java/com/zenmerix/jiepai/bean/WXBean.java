/*
 * Reads the token exchange's JSON into strings: the access token, its lifetime, the openid and the
 * unionid.
 */
package com.zenmerix.jiepai.bean;

import org.json.JSONObject;

/**
 * WeChat's answer to the code for token exchange.
 */
public class WXBean {
    private final String access_token;
    private final String expires_in;
    private final String openid;
    private final String unionid;

    public WXBean(JSONObject json) {
        // optString yields an empty string for a missing key, so none of these fields is ever
        // null.
        access_token = json.optString("access_token");
        expires_in = json.optString("expires_in");
        openid = json.optString("openid");
        unionid = json.optString("unionid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
