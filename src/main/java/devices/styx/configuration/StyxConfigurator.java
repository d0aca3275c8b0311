/*
 * Erases, programs and verifies a board's flash with a bitstream through native calls, as a
 * Runnable meant for a worker thread. InitConfigurator must come first: it stores a native handle
 * in the DeviceInfo, which run() uses for each step. run() then releases that handle and resets it
 * to 0, so every run needs a fresh InitConfigurator. When run finishes, it reports done or failed
 * through the optional Callback, posted to the JavaFX application thread.
 */
package devices.styx.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class StyxConfigurator implements Runnable {

    private native long StyxInitConfigurator(DeviceInfo StyxInfo);

    private native int StyxSectorErase(long handle, int length);

    private native int StyxProgramFlash(long handle, byte[] Data, int DataLength);

    private native int StyxVerifyFlash(long handle, byte[] Data, int DataLength);

    private native int StyxDeInitConfigurator(long handle);

    private DeviceInfo StyxInfo;
    StyxConfigurationSetup StyxConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    /**
     * Chooses which callback method receives the final report: iAmDone when false, prog_update
     * when true.
     */
    private Boolean auto = false;

    public StyxConfigurator(DeviceInfo StyxInfo) {
        this.StyxInfo = StyxInfo;
        this.StyxConfigSetup = null;
        this.ProgressCallBack = null;
    }

    public StyxConfigurator(DeviceInfo StyxInfo, StyxConfigurationSetup StyxConfigSetup) {
        this.StyxInfo = StyxInfo;
        this.StyxConfigSetup = StyxConfigSetup;
        this.BitStream = StyxConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public StyxConfigurator(DeviceInfo StyxInfo, StyxConfigurationSetup StyxConfigSetup, Boolean auto) {
        this.StyxInfo = StyxInfo;
        this.StyxConfigSetup = StyxConfigSetup;
        this.BitStream = StyxConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    public void InitConfigurator() throws IFCEException {
        // This must run before run(), which uses the handle stored here.
        StyxInfo.setFTHandle(StyxInitConfigurator(StyxInfo));
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    @Override
    public void run() {
        try {
            int status = 1;
            byte[] bitStreamData = null;
            try {

            if (BitStream != null) {
                bitStreamData = BitStream.GetData();
            }

            if (StyxConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = StyxSectorErase(StyxInfo.getFTHandle(), 16 * 1024 * 1024);
            } else {
                // Each later step runs only while the last native call returned 1, so a failed
                // erase skips programming and verifying. A disabled step leaves status unchanged.
                // The erase length is the bitstream's size, so a 1000-byte bitstream asks for 1000
                // bytes to be erased.
                if (StyxConfigSetup.isErase()) {
                    status = StyxSectorErase(StyxInfo.getFTHandle(), bitStreamData.length);
                }
                if (StyxConfigSetup.isProgram() && (status == 1)) {
                    status = StyxProgramFlash(StyxInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (StyxConfigSetup.isVerify() && status == 1) {
                    status = StyxVerifyFlash(StyxInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            } finally {
            // This runs even if a step throws, so the native handle is released in every case; the
            // stored handle is then set to 0.
            this.StyxDeInitConfigurator(StyxInfo.getFTHandle());
            StyxInfo.setFTHandle(0L);
            }

            if (status == 1) {
                // 4 and 5 are the done and failed codes that StyxConfigurationSetup.setAction
                // understands.
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException skips the status check and reports failure with code 5.
            ProgressCallback(5, 0);
        }
    }

    private void ProgressCallback(int Action, int Progress) {
        // Platform.runLater makes the callback run on the JavaFX application thread, not on the
        // thread running run(); with no callback set, nothing is reported.
        if ((ProgressCallBack != null) & (!auto)) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressCallBack.iAmDone(Action, Progress);
                }
            });
        } else if ((ProgressCallBack != null) & (auto)) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressCallBack.prog_update(Action, Progress);
                }
            });
        }
    }

    public interface Callback {
        void iAmDone(int Action, int Progress);

        void prog_update(int Action, double Progress);

    }

    static {
        // Loads the native library once, when the class is initialised, before any native method
        // here can be called.
        System.loadLibrary("libifcel");
    }
}
