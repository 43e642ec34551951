/*
 * Stand-in for Baidu's location SDK (com.baidu.location, served by no registry): the options of a
 * LocationClient. The coordinate type and the address flag are kept but change nothing, since
 * Baidu's servers that use them are not rebuilt.
 */
package com.baidu.location;

import java.util.Objects;

public class LocationClientOption {
    public enum LocationMode {
        /** GPS and network fixes. */
        Hight_Accuracy,
        /** Network fixes only. */
        Battery_Saving,
        /** GPS fixes only. */
        Device_Sensors
    }

    /** Milliseconds between results; below 1000, a single result. */
    public int scanSpan = 0;
    private String coorType;
    private boolean isNeedAddress;
    private boolean openGps;
    private boolean ignoreKillProcess;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    boolean isOpenGps() {
        return openGps;
    }

    public boolean optionEquals(LocationClientOption other) {
        return other != null && scanSpan == other.scanSpan && Objects.equals(coorType, other.coorType)
                && isNeedAddress == other.isNeedAddress && openGps == other.openGps
                && ignoreKillProcess == other.ignoreKillProcess && locationMode == other.locationMode;
    }
}
