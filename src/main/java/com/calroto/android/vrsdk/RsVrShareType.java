package com.calroto.android.vrsdk;

/**
 * The kinds of share item; getVal is the number sent to the host as shareType.
 */
public enum RsVrShareType {
    COPY_LINK(0),
    MINI_PROGRAM(1),
    WX_FRIEND(2),
    TIME_LINE(3);

    private final int val;

    RsVrShareType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
