package com.example.mylibrary.recordscreen.interfaces;

/** The user's answer to the screen-capture consent. */
public interface AllowRecorderListener {
    void onAllow();

    void onNoAllow();
}
