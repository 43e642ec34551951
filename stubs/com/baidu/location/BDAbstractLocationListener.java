/*
 * Stand-in for Baidu's location SDK (com.baidu.location, served by no registry): the listener
 * that a LocationClient hands its results to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
