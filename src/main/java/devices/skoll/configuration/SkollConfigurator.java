/*
 * Erases, programs and verifies Skoll flash through native calls in the libifcel library, and runs
 * as a Runnable so the work can sit on a background thread. Callers create it, call
 * InitConfigurator to open a handle, which it stores in the shared DeviceInfo, optionally set a
 * callback, and then run it. run calls the steps in order, de-initialises the handle and clears it
 * to 0 in DeviceInfo. It then reports the outcome as code 4 or 5 to the callback on the JavaFX
 * thread.
 */
package devices.skoll.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class SkollConfigurator implements Runnable {

    /**
     * Each native step returns an int status, and run treats 1 as success for every step.
     */
    private native long SkollInitConfigurator(DeviceInfo SkollInfo);

    private native int SkollSectorErase(long handle, int length);

    private native int SkollProgramFlash(long handle, byte[] Data, int DataLength);

    private native int SkollVerifyFlash(long handle, byte[] Data, int DataLength);

    private native int SkollDeInitConfigurator(long handle);

    private DeviceInfo SkollInfo;
    SkollConfigurationSetup SkollConfigSetup;

    private BitStream BitStream;
    private Callback ProgressCallBack;
    /**
     * Chooses how the outcome is reported: false calls iAmDone, true calls prog_update.
     */
    private Boolean auto = false;

    /**
     * With no setup, run ignores the bitstream and only erases the fixed 16 MiB region.
     */
    public SkollConfigurator(DeviceInfo SkollInfo) {
        this.SkollInfo = SkollInfo;
        this.SkollConfigSetup = null;
        this.ProgressCallBack = null;
    }

    public SkollConfigurator(DeviceInfo SkollInfo, SkollConfigurationSetup SkollConfigSetup) {
        this.SkollInfo = SkollInfo;
        this.SkollConfigSetup = SkollConfigSetup;
        // The bitstream is read from the setup once, here; a later setBitStream on the setup does
        // not reach this configurator.
        this.BitStream = SkollConfigSetup.getBitStream();
        this.ProgressCallBack = null;
    }

    public SkollConfigurator(DeviceInfo SkollInfo, SkollConfigurationSetup SkollConfigSetup, Boolean auto) {
        this.SkollInfo = SkollInfo;
        this.SkollConfigSetup = SkollConfigSetup;
        this.BitStream = SkollConfigSetup.getBitStream();
        this.auto = auto;
        this.ProgressCallBack = null;
    }

    public void InitConfigurator() throws IFCEException {
        // This must run before run(), which uses the handle stored here.
        SkollInfo.setFTHandle(SkollInitConfigurator(SkollInfo));
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    @Override
    public void run() {
        try {
            // status starts at 1, so program and verify still run when erase is switched off. If
            // all three steps are off, the run reports done.
            int status = 1;
            byte[] bitStreamData = null;

            if (BitStream != null) {
                bitStreamData = BitStream.GetData();
            }

            if (SkollConfigSetup == null) {
                // No setup given: erase the first 16 MiB of flash
                status = SkollSectorErase(SkollInfo.getFTHandle(), 16 * 1024 * 1024);
            } else {
                if (SkollConfigSetup.isErase()) {
                    // The erase length equals the bitstream size, so a 1,000,000-byte file passes
                    // 1,000,000.
                    status = SkollSectorErase(SkollInfo.getFTHandle(), bitStreamData.length);
                }
                // Each later step runs only if every earlier step returned 1. A failed erase
                // therefore skips both program and verify, and its status becomes the outcome.
                if (SkollConfigSetup.isProgram() && (status == 1)) {
                    status = SkollProgramFlash(SkollInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
                if (SkollConfigSetup.isVerify() && status == 1) {
                    status = SkollVerifyFlash(SkollInfo.getFTHandle(), bitStreamData, bitStreamData.length);
                }
            }

            // The handle is closed and cleared before the outcome is posted, so the callback never
            // sees a live handle in DeviceInfo.
            this.SkollDeInitConfigurator(SkollInfo.getFTHandle());
            SkollInfo.setFTHandle(0L);

            if (status == 1) {
                // 4 and 5 are the done and failed codes that
                // SkollConfigurationSetup.setAction understands.
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.SkollDeInitConfigurator(SkollInfo.getFTHandle());
            SkollInfo.setFTHandle(0L);
            ProgressCallback(5, 0);
        }
    }

    private void ProgressCallback(int Action, int Progress) {
        // Platform.runLater moves the callback onto the JavaFX application thread, since run
        // executes elsewhere; it throws IllegalStateException if the FX toolkit has not started.
        // With no callback set, nothing is reported.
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
                    // The int progress widens to double to match prog_update's parameter.
                    ProgressCallBack.prog_update(Action, Progress);
                }
            });
        }
    }

    /**
     * iAmDone receives outcomes in manual mode and prog_update in auto mode, both with codes 4 or
     * 5 and progress 0 from run.
     */
    public interface Callback {
        void iAmDone(int Action, int Progress);

        void prog_update(int Action, double Progress);

    }

    static {
        // loadLibrary maps the name to the platform's file naming and searches java.library.path.
        // A failure throws UnsatisfiedLinkError and leaves this class unusable.
        System.loadLibrary("libifcel");
    }
}
