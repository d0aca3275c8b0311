/*
 * Stand-in for the board maker's IC library (the memory of the Kintex 7 boards over USB). Only
 * the members that the memory demos call are here.
 */
package com.numato.ic;

public class ICBoardInfo {

    private final String name;
    private final String serialNumber;

    public ICBoardInfo(String name, String serialNumber, int a, int b, int c) {
        this.name = name;
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
