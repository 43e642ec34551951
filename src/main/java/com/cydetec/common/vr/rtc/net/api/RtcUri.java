/*
 * Holds the gateway base URLs. Only the release URL can be changed, through setServerRelease.
 * getUriBase returns that value whatever its flags are, and getInitUriBase always returns the init
 * gateway constant.
 */
package com.cydetec.common.vr.rtc.net.api;

public class RtcUri {
    /**
     * The release URL is not final so it can be replaced. Retrofit fixes its base URL at build
     * time, so a change only affects services created afterwards.
     */
    private static String SERVER_RELEASE = "https://gateway.service.example";
    public static final String SERVER_RELEASE_OVERSEAS = "https://gateway-overseas.service.example";
    public static final String SERVER_TEST = "http://test-gateway.service.example";
    public static final String SERVER_TEST_OVERSEAS = "http://dev-api.service.example";
    public static final String SERVER_INIT_RELEASE = "https://init-gateway.service.example";
    public static final String DEFAULT_SERVER_RELEASE = "https://gateway.service.example";

    public static void setServerRelease(String serverRelease) {
        SERVER_RELEASE = serverRelease;
    }

    public static String getServerRelease() {
        return SERVER_RELEASE;
    }

    public static String getUriBase(boolean isDebug, boolean isOverseas) {
        return SERVER_RELEASE;
    }

    public static String getInitUriBase(Boolean isProduct){
        return SERVER_INIT_RELEASE;
    }


}
