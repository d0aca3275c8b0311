/*
 * Stand-in for the board maker's XBLite library (the boards' memory over USB). Only the members
 * that the memory demos call are here.
 */
package com.numato.xblite;

public class XBLiteBoardInfo {

    private final String deviceName;
    private final String serialNumber;

    public XBLiteBoardInfo(String deviceName, String serialNumber) {
        this.deviceName = deviceName;
        this.serialNumber = serialNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
