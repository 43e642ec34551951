/*
 * Stand-in for Baidu's location SDK (com.baidu.location, served by no registry): one result, made
 * here from an Android Location fix. The coordinates are the fix's own (WGS84): Baidu's coordinate
 * systems and its address lookup live on Baidu's servers and are not rebuilt, so no address is
 * ever made. A failed result (type 62) carries no fix.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    /** Locating failed: nothing to locate by. */
    public static final int TypeCriteriaException = 62;

    private final Location fix;
    private final int locType;
    private final String locTypeDescription;

    BDLocation(Location fix) {
        this.fix = fix;
        this.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        this.locTypeDescription = fix.getProvider() + " location";
    }

    /** A failed result, with no fix. */
    BDLocation(int locType, String locTypeDescription) {
        this.fix = new Location("");
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    /** The accuracy radius in metres. */
    public float getRadius() {
        return fix.getAccuracy();
    }

    /** The fix's time, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
    }

    /** Always null: no address lookup is made. */
    public Address getAddress() {
        return null;
    }
}
