/*
 * Stand-in for the board maker's IC library (the memory of the Kintex 7 boards over USB). It
 * keeps the board's state as the XBLite stand-in does, so it hands the work on to it.
 */
package com.numato.ic;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import java.io.IOException;

public class IC {

    private final XBLite board;

    public IC(ICBoardInfo boardInfo) {
        board = new XBLite(new XBLiteBoardInfo(boardInfo.getName(), boardInfo.getSerialNumber()));
    }

    public void Open() throws IOException {
        board.XBLiteOpen();
    }

    public void Close() {
        board.XBLiteClose();
    }

    public boolean Ping() throws IOException {
        return board.Ping();
    }

    public byte[] Read(int addr, int len) throws IOException {
        return board.Read(addr, len);
    }

    public void Write(int addr, byte[] data) throws IOException {
        board.Write(addr, data);
    }
}
