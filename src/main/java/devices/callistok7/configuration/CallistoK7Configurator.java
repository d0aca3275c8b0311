/*
 * Runs one erase, program and verify pass on the device flash through native calls, as a Runnable
 * for a worker thread. InitConfigurator opens the device and stores its handle in the DeviceInfo.
 * run then uses that handle, frees it and sets it to zero on every exit path, and reports the
 * outcome. Results are posted to the JavaFX thread through Platform.runLater, to the Callback
 * method chosen by the auto flag.
 */
package devices.callistok7.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class CallistoK7Configurator implements Runnable {

    /**
     * These are bound from the library loaded in the static block. run treats an int result of 1
     * as success.
     */
    private native long CallistoK7InitConfigurator(DeviceInfo CallistoK7Info);

    private native void CallistoK7AssertProgB(long handle, boolean assert1);

    private native int CallistoK7BulkErase(long handle);

    private native int CallistoK7SectorErase(long handle, int length);

    private native int CallistoK7ProgramFlash(long handle, byte[] Data, int DataLength);

    private native int CallistoK7VerifyFlash(long handle, byte[] Data, int DataLength);

    private native int CallistoK7DeInitConfigurator(long handle);

    private DeviceInfo CallistoK7Info;
    CallistoK7ConfigurationSetup CallistoK7ConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    private Boolean auto = false;

    public CallistoK7Configurator(DeviceInfo CallistoK7Info) {
        this.CallistoK7Info = CallistoK7Info;
        this.CallistoK7ConfigSetup = null;
        this.ProgressCallBack = null;
    }

    public CallistoK7Configurator(DeviceInfo CallistoK7Info, CallistoK7ConfigurationSetup CallistoK7ConfigSetup) {
        this.CallistoK7Info = CallistoK7Info;
        this.CallistoK7ConfigSetup = CallistoK7ConfigSetup;
        this.BitStream = CallistoK7ConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public CallistoK7Configurator(DeviceInfo CallistoK7Info, CallistoK7ConfigurationSetup CallistoK7ConfigSetup, Boolean auto) {
        this.CallistoK7Info = CallistoK7Info;
        this.CallistoK7ConfigSetup = CallistoK7ConfigSetup;
        this.BitStream = CallistoK7ConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    public void InitConfigurator() throws IFCEException {
        CallistoK7Info.setFTHandle(CallistoK7InitConfigurator(CallistoK7Info));
    }

    public void setBitStream(BitStream BitStream) {
        this.BitStream = BitStream;
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    public void AssertProgB(boolean Assert) {
        CallistoK7AssertProgB(CallistoK7Info.getFTHandle(), Assert);
    }

    @Override
    public void run() {
        // released records whether the handle was already freed, so the finally block frees it and
        // reports failure only when the normal path did not finish.
        boolean released = false;
        try {
            int status = 1;
            byte[] bitStreamData = null;

            if (BitStream != null) {
                bitStreamData = BitStream.GetData();
            }

            if (CallistoK7ConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = CallistoK7SectorErase(CallistoK7Info.getFTHandle(), 16 * 1024 * 1024);
            } else {
                // Each later step runs only while status is still 1. With erase off, status keeps
                // its starting value of 1, so programming still runs. Erase covers exactly the
                // bitstream's byte length.
                if (CallistoK7ConfigSetup.isErase()) {
                    status = CallistoK7SectorErase(CallistoK7Info.getFTHandle(), bitStreamData.length);
                }
                if (CallistoK7ConfigSetup.isProgram() && (status == 1)) {
                    status = CallistoK7ProgramFlash(CallistoK7Info.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (CallistoK7ConfigSetup.isVerify() && status == 1) {
                    status = CallistoK7VerifyFlash(CallistoK7Info.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            this.CallistoK7DeInitConfigurator(CallistoK7Info.getFTHandle());
            CallistoK7Info.setFTHandle(0L);
            released = true;

            // A failed step skips the ones after it, so status holds the first non-1 code and the
            // job is reported as action 5.
            if (status == 1) {
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            // An IOException here can only come from reading the bitstream data. released stays
            // false, so finally frees the handle and reports failure; other exceptions pass
            // through finally the same way and then propagate.
            e.printStackTrace();
        } finally {
            if (!released) {
                this.CallistoK7DeInitConfigurator(CallistoK7Info.getFTHandle());
                CallistoK7Info.setFTHandle(0L);
                ProgressCallback(5, 0);
            }
        }
    }

    private void ProgressCallback(int Action, int Progress) {
        // Uses & rather than &&, so both sides are evaluated, and nothing is posted when no
        // callback is set. Interactive runs get iAmDone and auto runs get prog_update.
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
     * Frees the native handle but, unlike run, leaves the stored handle value in DeviceInfo
     * unchanged.
     */
    public void DeInitConfigurator() {
        CallistoK7DeInitConfigurator(CallistoK7Info.getFTHandle());
    }

    public interface Callback {
        void iAmDone(int Action, int Progress);

        void prog_update(int Action, double Progress);

    }

    static {
        // Loaded when the class is initialized, before any native method here can be called.
        System.loadLibrary("libifcel");
    }
}
