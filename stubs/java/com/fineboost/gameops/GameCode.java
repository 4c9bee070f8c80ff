package com.fineboost.gameops;

/** Stand-in for a Fineboost gift code and what it gives. */
public class GameCode {
    private final String cdkey;
    private final String content;

    GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getCdkey() {
        return cdkey;
    }

    public String getContent() {
        return content;
    }
}
