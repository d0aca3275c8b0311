/*
 * Drives flash programming of a device through native methods from the libifcel library, with
 * run() meant for a worker thread. InitConfigurator opens a native handle and stores it in the
 * shared DeviceInfo, and every later native call reads the handle back from there; run() closes it
 * and resets it to 0. With a setup, run() chains erase, program and verify as the setup selects,
 * and each step goes ahead only while the status is 1. Without a setup it only erases a fixed 16
 * MiB. Either way it then reports success or failure through the callback on the JavaFX thread.
 */
package devices.proteus.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class ProteusConfigurator implements Runnable {

    private native long ProteusInitConfigurator(DeviceInfo ProteusInfo);

    private native void ProteusAssertProgB(long handle, boolean assert1);

    private native int ProteusSectorErase(long handle, int length);

    private native int ProteusProgramFlash(long handle, byte[] Data, int DataLength);

    private native int ProteusVerifyFlash(long handle, byte[] Data, int DataLength);

    private native int ProteusDeInitConfigurator(long handle);

    private DeviceInfo ProteusInfo;
    ProteusConfigurationSetup ProteusConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    /**
     * Chooses which callback method receives the result: prog_update when true, iAmDone when
     * false.
     */
    private Boolean auto = false;

    public ProteusConfigurator(DeviceInfo ProteusInfo) {
        this.ProteusInfo = ProteusInfo;
        this.ProteusConfigSetup = null;
        this.ProgressCallBack = null;
    }

    /**
     * The bitstream reference is read from the setup once, here, and run() uses this copy of the
     * reference.
     */
    public ProteusConfigurator(DeviceInfo ProteusInfo, ProteusConfigurationSetup ProteusConfigSetup) {
        this.ProteusInfo = ProteusInfo;
        this.ProteusConfigSetup = ProteusConfigSetup;
        this.BitStream = ProteusConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public ProteusConfigurator(DeviceInfo ProteusInfo, ProteusConfigurationSetup ProteusConfigSetup, Boolean auto) {
        this.ProteusInfo = ProteusInfo;
        this.ProteusConfigSetup = ProteusConfigSetup;
        this.BitStream = ProteusConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    /**
     * Must run before AssertProgB or run(), because both read the handle that this method stores
     * in DeviceInfo.
     */
    public void InitConfigurator() throws IFCEException {
        ProteusInfo.setFTHandle(ProteusInitConfigurator(ProteusInfo));
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    public void AssertProgB(boolean Assert) {
        ProteusAssertProgB(ProteusInfo.getFTHandle(), Assert);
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

            if (ProteusConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = ProteusSectorErase(ProteusInfo.getFTHandle(), 16 * 1024 * 1024);
            } else {
                if (ProteusConfigSetup.isErase()) {
                    status = ProteusSectorErase(ProteusInfo.getFTHandle(), bitStreamData.length);
                }
                if (ProteusConfigSetup.isProgram() && (status == 1)) {
                    status = ProteusProgramFlash(ProteusInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (ProteusConfigSetup.isVerify() && status == 1) {
                    status = ProteusVerifyFlash(ProteusInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            // The handle is closed and reset to 0 before the result is reported, on the failure
            // path as well as on success.
            this.ProteusDeInitConfigurator(ProteusInfo.getFTHandle());
            ProteusInfo.setFTHandle(0L);

            if (status == 1) {
                // 4 and 5 are the done and failed codes that ProteusConfigurationSetup.setAction
                // understands.
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.ProteusDeInitConfigurator(ProteusInfo.getFTHandle());
            ProteusInfo.setFTHandle(0L);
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
     * Closes the native handle, and leaves the value stored in DeviceInfo as it is.
     */
    public void DeInitConfigurator() {
        ProteusDeInitConfigurator(ProteusInfo.getFTHandle());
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
        // can bind. System.loadLibrary maps the name to the file name the platform uses for
        // libraries.
        System.loadLibrary("libifcel");
    }
}
