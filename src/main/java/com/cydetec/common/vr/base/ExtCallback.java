package com.cydetec.common.vr.base;

/**
 * The host's extension data for the page.
 */
public interface ExtCallback {
    String extData();
}
