/*
 * Erases, programs and verifies a bitstream in a Neso board's flash through native calls, and
 * implements Runnable so the work can run off the caller's thread. InitConfigurator opens the
 * device and stores the native handle in the DeviceInfo. run uses that handle, closes it, resets
 * it to 0, and then reports done or failed through an optional Callback on the JavaFX application
 * thread.
 */
package devices.neso.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class NesoConfigurator implements Runnable {

    /**
     * These native methods are bound to the library loaded in the static block. run treats an int
     * result of 1 as success.
     */
    private native long NesoInitConfigurator(DeviceInfo NesoInfo);

    private native int NesoSectorErase(long handle, int length);

    private native int NesoProgramFlash(long handle, byte[] Data, int DataLength);

    private native int NesoVerifyFlash(long handle, byte[] Data, int DataLength);

    private native int NesoDeInitConfigurator(long handle);

    private DeviceInfo NesoInfo;
    NesoConfigurationSetup NesoConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    /**
     * auto selects which Callback method receives results: iAmDone when false and prog_update when
     * true.
     */
    private Boolean auto = false;

    /**
     * With no setup, run does not program anything and erases a fixed size instead.
     */
    public NesoConfigurator(DeviceInfo NesoInfo) {
        this.NesoInfo = NesoInfo;
        this.NesoConfigSetup = null;
        this.ProgressCallBack = null;
    }

    public NesoConfigurator(DeviceInfo NesoInfo, NesoConfigurationSetup NesoConfigSetup) {
        this.NesoInfo = NesoInfo;
        this.NesoConfigSetup = NesoConfigSetup;
        this.BitStream = NesoConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public NesoConfigurator(DeviceInfo NesoInfo, NesoConfigurationSetup NesoConfigSetup, Boolean auto) {
        this.NesoInfo = NesoInfo;
        this.NesoConfigSetup = NesoConfigSetup;
        this.BitStream = NesoConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    public void InitConfigurator() throws IFCEException {
        // This must run before run(), which uses the handle stored here.
        NesoInfo.setFTHandle(NesoInitConfigurator(NesoInfo));
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    @Override
    public void run() {
        try {
            // status starts at 1, so a step that is switched off does not block the steps after
            // it. Program and verify each run only while status is still 1, so a failed erase
            // skips both.
            int status = 1;
            byte[] bitStreamData = null;

            if (BitStream != null) {
                bitStreamData = BitStream.GetData();
            }

            if (NesoConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = NesoSectorErase(NesoInfo.getFTHandle(), 16 * 1024 * 1024);
            } else {
                if (NesoConfigSetup.isErase()) {
                    // The erase length equals the bitstream's byte count. For example, a
                    // 3,000,000-byte image requests a 3,000,000-byte erase.
                    status = NesoSectorErase(NesoInfo.getFTHandle(), bitStreamData.length);
                }
                if (NesoConfigSetup.isProgram() && (status == 1)) {
                    status = NesoProgramFlash(NesoInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (NesoConfigSetup.isVerify() && status == 1) {
                    status = NesoVerifyFlash(NesoInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            // The handle is closed and reset to 0 here and on the IOException path, so any new run
            // needs InitConfigurator again.
            this.NesoDeInitConfigurator(NesoInfo.getFTHandle());
            NesoInfo.setFTHandle(0L);

            if (status == 1) {
                // 4 and 5 are the done and failed codes that NesoConfigurationSetup.setAction
                // understands.
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.NesoDeInitConfigurator(NesoInfo.getFTHandle());
            NesoInfo.setFTHandle(0L);
            ProgressCallback(5, 0);
        }
    }

    private void ProgressCallback(int Action, int Progress) {
        // On booleans, & evaluates both sides without short-circuit, which gives the same result
        // here as &&. With no callback set, nothing is reported.
        if ((ProgressCallBack != null) & (!auto)) {
            // Platform.runLater queues the call on the JavaFX application thread, so the callback
            // runs there and not on the thread executing run.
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
                    // The int Progress widens to double to match prog_update.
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
        // The library loads when the class is initialized. If it cannot be found, the class fails
        // to load with UnsatisfiedLinkError.
        System.loadLibrary("libifcel");
    }
}
