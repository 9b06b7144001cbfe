package com.tornetra.aoying.storewood.event;

/**
 * Immutable wrapper around one int code, which is set only in the constructor.
 */
public class CodeHolder {

    private int code;


    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
