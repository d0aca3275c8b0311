/*
 * Stand-in for the board maker's XBLite library (the boards' memory over USB). No board can be
 * reached here: the board's state is a folder under IFCEL_STATE (default: the system temp folder),
 * shared with the native stand-in stubs/libifcel and keyed by the serial number without its
 * channel suffix. memory.bin holds the DDR/BRAM contents; the board answers Ping once its flash or
 * FPGA holds a design.
 */
package com.numato.xblite;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class XBLite {

    private static final Object LOCK = new Object();

    private final File boardFolder;

    public XBLite(XBLiteBoardInfo boardInfo) {
        String root = System.getenv("IFCEL_STATE");
        if (root == null || root.isEmpty()) {
            root = System.getProperty("java.io.tmpdir");
        }
        boardFolder = new File(root, BoardKey(boardInfo.getSerialNumber()));
    }

    /** The serial less a trailing "U3", then less a trailing 'A' or 'B'. */
    private static String BoardKey(String serial) {
        String key = serial.endsWith("U3") ? serial.substring(0, serial.length() - 2) : serial;
        if (key.endsWith("A") || key.endsWith("B")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    public void XBLiteOpen() throws IOException {
        if (!boardFolder.isDirectory() && !boardFolder.mkdirs()) {
            throw new IOException("Cannot open " + boardFolder);
        }
    }

    public void XBLiteClose() {
    }

    /** True once the board holds a design: an FPGA image is loaded or the flash is programmed. */
    public boolean Ping() throws IOException {
        if (new File(boardFolder, "fpga.bin").exists()) {
            return true;
        }
        File flash = new File(boardFolder, "flash.bin");
        if (flash.exists()) {
            for (byte b : Files.readAllBytes(flash.toPath())) {
                if (b != (byte) 0xFF) {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[] Read(int addr, int len) throws IOException {
        byte[] data = new byte[len];
        File memory = new File(boardFolder, "memory.bin");
        synchronized (LOCK) {
            if (memory.exists()) {
                try (RandomAccessFile file = new RandomAccessFile(memory, "r")) {
                    long offset = Integer.toUnsignedLong(addr);
                    if (offset < file.length()) {
                        file.seek(offset);
                        file.read(data, 0, (int) Math.min(len, file.length() - offset));
                    }
                }
            }
        }
        return data;
    }

    public void Write(int addr, byte[] data) throws IOException {
        XBLiteOpen();
        synchronized (LOCK) {
            try (RandomAccessFile file = new RandomAccessFile(new File(boardFolder, "memory.bin"), "rw")) {
                file.seek(Integer.toUnsignedLong(addr));
                file.write(data);
            }
        }
    }
}
