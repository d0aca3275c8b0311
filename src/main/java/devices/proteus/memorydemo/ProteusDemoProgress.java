/*
 * Constructor fields fix one job and run performs it once: SourceData builds the bytes, a bounds
 * check rejects writes through ic past the 32-bit address space, the data goes out in 64 KiB
 * chunks, and with verify on it is read back and compared. Every progress step and log line passes
 * through Report, so the listener hears nothing unless setProgressCallback ran first. Any
 * IOException or RuntimeException ends the job with a failure line.
 */
package devices.proteus.memorydemo;

import com.numato.ic.IC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.scene.control.ProgressBar;

/**
 * Runs one memory-demo transfer off the FX thread: it writes the source data to the destination
 * (the board's DDR SDRAM or Block RAM, or a file), reads it back when verify is on, and reports
 * progress and the final log line through MemoryDemoCallBack on the FX thread.
 */
public class ProteusDemoProgress implements Runnable {

    private static final int SRC_RANDOM = 1;
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    /**
     * Only dstType is compared with this, so sharing the value 3 with SRC_FILE does not clash; any
     * other dstType writes through ic.
     */
    private static final int DEST_FILE = 3;
    private static final int CHUNK = 64 * 1024;
    /**
     * tgtAddr plus the source length may reach 2^32 but not pass it, e.g. 0xFFFF0000 with 65536
     * bytes ends exactly at 1L << 32 and is accepted.
     */
    private static final long ADDRESS_SPACE = 1L << 32;

    private IC ic;
    private long srcAddr;
    private long tgtAddr;
    private long length;
    private byte[] data;
    private int srcType;
    private int dstType;
    private boolean verify;
    private File srcFile;
    private File tgtFile;
    private long srcFileOffset;
    private MemoryDemoCallBack progressCallBack;

    public ProteusDemoProgress(ProgressBar progressBar) {
    }

    public ProteusDemoProgress(IC ic, long srcAddr, long tgtAddr, long length, byte[] data, int srcType, int dstType, boolean verify, File srcFile, File tgtFile, long srcFileOffset) {
        this.ic = ic;
        this.srcAddr = srcAddr;
        this.tgtAddr = tgtAddr;
        this.length = length;
        this.data = data;
        this.srcType = srcType;
        this.dstType = dstType;
        this.verify = verify;
        this.srcFile = srcFile;
        this.tgtFile = tgtFile;
        this.srcFileOffset = srcFileOffset;
    }

    public void setProgressCallback(MemoryDemoCallBack progressCallBack) {
        this.progressCallBack = progressCallBack;
    }

    @Override
    public void run() {
        try {
            byte[] source = SourceData();
            if (dstType != DEST_FILE && tgtAddr + source.length > ADDRESS_SPACE) {
                Report(1, verify ? "Verification failed because the data exceeds memory size..." : "Write failed: the data exceeds memory size");
                return;
            }
            // With verify on, writing fills only half the bar; the final report sets it to 1.
            double share = verify ? 0.5 : 1.0;
            if (dstType == DEST_FILE) {
                try (FileOutputStream out = new FileOutputStream(tgtFile)) {
                    for (int done = 0; done < source.length; done += CHUNK) {
                        out.write(source, done, Math.min(CHUNK, source.length - done));
                        // The chunk just written counts at full size, e.g. 100000 bytes without
                        // verify report 0.655 then 1.31, which Report caps at 1.0.
                        Report(share * (done + CHUNK) / Math.max(source.length, 1), null);
                    }
                }
            } else {
                for (int done = 0; done < source.length; done += CHUNK) {
                    ic.Write((int) (tgtAddr + done), Arrays.copyOfRange(source, done, Math.min(done + CHUNK, source.length)));
                    Report(share * (done + CHUNK) / Math.max(source.length, 1), null);
                }
            }
            if (!verify) {
                Report(1, "Write Successful");
                return;
            }
            byte[] written = dstType == DEST_FILE ? Files.readAllBytes(tgtFile.toPath()) : ic.Read((int) tgtAddr, source.length);
            Report(1, Arrays.equals(source, written) ? "Verification completed successfully..." : "Verification failed...");
        } catch (IOException | RuntimeException e) {
            // With verify on, the listener gets this line and then a separate verification line,
            // both at progress 1.
            Report(1, "Transfer failed: " + e.getMessage());
            if (verify) {
                Report(1, "Verification failed...");
            }
        }
    }

    /**
     * The bytes to write: random data as given, a pattern repeated up to the length, a file from
     * its offset, or the board's memory at the source address.
     */
    private byte[] SourceData() throws IOException {
        switch (srcType) {
            case SRC_RANDOM:
                return data;
            case SRC_PATTERN:
                // Repeats data to length bytes, e.g. {7, 8, 9} with length 5 gives 7 8 9 7 8;
                // empty data with a nonzero length throws ArithmeticException from the modulo,
                // which run reports as a failed transfer.
                byte[] pattern = new byte[(int) length];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = data[i % data.length];
                }
                return pattern;
            case SRC_FILE:
                // Preloaded data wins over srcFile; the offset is clamped to the file size, e.g. a
                // 10-byte file with offset 4 and length 100 yields bytes 4 to 9, and offset 20
                // yields an empty array.
                byte[] file = data != null ? data : Files.readAllBytes(srcFile.toPath());
                int from = (int) Math.min(srcFileOffset, file.length);
                return Arrays.copyOfRange(file, from, (int) Math.min(file.length, from + length));
            default:
                return ic.Read((int) srcAddr, (int) length);
        }
    }

    private void Report(double progress, String log) {
        if (progressCallBack != null) {
            // The capped copy is what runLater hands to progDone on the FX thread.
            double done = Math.min(progress, 1.0);
            Platform.runLater(() -> progressCallBack.progDone(done, log));
        }
    }

    public interface MemoryDemoCallBack {
        void progDone(double progress, String log);
    }
}
