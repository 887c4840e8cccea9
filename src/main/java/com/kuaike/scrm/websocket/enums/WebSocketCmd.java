package com.kuaike.scrm.websocket.enums;

/**
 * The commands pushed to the browsers.
 */
public enum WebSocketCmd {
    WEWORK_ONLINE_STATUS(1001);

    private final int cmd;

    WebSocketCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }
}
