package com.tornetra.aoying.storewood.event;

/**
 * type 1 marks a payment result; code is the WeChat BaseResp errCode.
 */
public class PayResultEvent {
    private int type;
    private int code;

    public PayResultEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
