/*
 * Drives flash programming of a device through native methods from the libifcel library, with
 * run() meant for a worker thread. InitConfigurator opens a native handle and keeps it in the
 * shared DeviceInfo, and every later native call reads it from there; run() closes it and resets
 * it to 0. run() chains erase, program and verify as the setup selects, and each step goes ahead
 * only while the status is 1. Without a setup it only erases a fixed 16 MiB. It then reports done
 * or failed through the callback on the JavaFX thread.
 */
package devices.saturn.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class SaturnConfigurator implements Runnable {

    private native long SaturnInitConfigurator(DeviceInfo SaturnInfo);

    private native void SaturnAssertProgB(long handle, boolean assert1);

    private native int SaturnSectorErase(long handle, int length);

    private native int SaturnProgramFlash(long handle, byte[] Data, int DataLength);

    private native int SaturnVerifyFlash(long handle, byte[] Data, int DataLength);

    private native int SaturnDeInitConfigurator(long handle);

    private DeviceInfo SaturnInfo;
    SaturnConfigurationSetup SaturnConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    /**
     * Chooses the callback method for the result: prog_update when true, iAmDone when false.
     */
    private Boolean auto = false;

    public SaturnConfigurator(DeviceInfo SaturnInfo) {
        this.SaturnInfo = SaturnInfo;
        this.SaturnConfigSetup = null;
        this.ProgressCallBack = null;
    }

    /**
     * The bitstream reference is taken from the setup once, here, and run() uses this copy of the
     * reference.
     */
    public SaturnConfigurator(DeviceInfo SaturnInfo, SaturnConfigurationSetup SaturnConfigSetup) {
        this.SaturnInfo = SaturnInfo;
        this.SaturnConfigSetup = SaturnConfigSetup;
        this.BitStream = SaturnConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public SaturnConfigurator(DeviceInfo SaturnInfo, SaturnConfigurationSetup SaturnConfigSetup, Boolean auto) {
        this.SaturnInfo = SaturnInfo;
        this.SaturnConfigSetup = SaturnConfigSetup;
        this.BitStream = SaturnConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    /**
     * Must run before AssertProgB or run(), because both read the handle that this method stores
     * in DeviceInfo.
     */
    public void InitConfigurator() throws IFCEException {
        SaturnInfo.setFTHandle(SaturnInitConfigurator(SaturnInfo));
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    public void AssertProgB(boolean Assert) {
        SaturnAssertProgB(SaturnInfo.getFTHandle(), Assert);
    }

    @Override
    public void run() {
        try {
            // Status 1 means the last step succeeded. It starts at 1 so that programming still
            // runs when erase is not selected. Example: if erase returns 0, program and verify are
            // both skipped and the callback gets 5.
            int status = 1;
            byte[] bitStreamData = null;

            if (BitStream != null) {
                bitStreamData = BitStream.GetData();
            }

            if (SaturnConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = SaturnSectorErase(SaturnInfo.getFTHandle(), 16 * 1024 * 1024);
            } else {
                if (SaturnConfigSetup.isErase()) {
                    status = SaturnSectorErase(SaturnInfo.getFTHandle(), bitStreamData.length);
                }
                if (SaturnConfigSetup.isProgram() && (status == 1)) {
                    status = SaturnProgramFlash(SaturnInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (SaturnConfigSetup.isVerify() && status == 1) {
                    status = SaturnVerifyFlash(SaturnInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            // The handle is closed and reset to 0 before the result is reported, on the failure
            // path as well as on success.
            this.SaturnDeInitConfigurator(SaturnInfo.getFTHandle());
            SaturnInfo.setFTHandle(0L);

            if (status == 1) {
                // 4 and 5 are the done and failed codes that SaturnConfigurationSetup.setAction
                // understands.
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.SaturnDeInitConfigurator(SaturnInfo.getFTHandle());
            SaturnInfo.setFTHandle(0L);
            ProgressCallback(5, 0);
        }
    }

    /**
     * Posts the result to the JavaFX application thread with Platform.runLater; if no callback is
     * set, nothing is sent. For prog_update the int Progress widens to double.
     */
    private void ProgressCallback(int Action, int Progress) {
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

    /**
     * Closes the native handle, and leaves the value stored in DeviceInfo unchanged.
     */
    public void DeInitConfigurator() {
        SaturnDeInitConfigurator(SaturnInfo.getFTHandle());
    }

    public interface Callback {
        void iAmDone(int Action, int Progress);

        /**
         * Used when the configurator was built with auto true. iAmDone is used otherwise.
         */
        void prog_update(int Action, double Progress);

    }

    static {
        // Loads the library once, when the class is first initialized, so the native methods above
        // can bind. System.loadLibrary maps the name to the platform's library file name.
        System.loadLibrary("libifcel");
    }
}
