/*
 * Holds app and device facts set through chained setters, each returning this, and turns them into
 * JSON with Gson, whose keys are the field names; StaticDataHelper reads that JSON back into the
 * same fields.
 */
package com.cydetec.common.vr.util;

import com.google.gson.Gson;

/**
 * The app and device facts the page asks for (getDeviceInfo, getStaticData), as JSON.
 */
public class StaticData {
    /**
     * Field names are the JSON keys written by toJsonString and matched when parsing, so renaming
     * one changes the output and stops older JSON from filling it.
     */
    private String appName;
    private String appVersion;
    private String network;
    private String sysModel;
    private String sysVersion;
    private String packageName;
    private String appId;
    private String scheme;

    public StaticData setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public StaticData setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public StaticData setNetwork(String network) {
        this.network = network;
        return this;
    }

    public StaticData setSysModel(String sysModel) {
        this.sysModel = sysModel;
        return this;
    }

    public StaticData setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
        return this;
    }

    public StaticData setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public StaticData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public StaticData setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getNetwork() {
        return network;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * A default Gson leaves out fields that are still null, so an object where only appName was
     * set yields {"appName":...} alone.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
