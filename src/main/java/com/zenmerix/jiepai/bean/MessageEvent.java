package com.zenmerix.jiepai.bean;

/**
 * Posted on EventBus with WeChat's answer: state is its errCode, loginType 2 is a login.
 */
public class MessageEvent {
    private final String state;
    private final String code;
    private final int loginType;

    public MessageEvent(String state, String code, int loginType) {
        this.state = state;
        this.code = code;
        this.loginType = loginType;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    public int getLoginType() {
        return loginType;
    }
}
