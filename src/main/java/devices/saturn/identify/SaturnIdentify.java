/*
 * Briefly drives a device's PROG_B line so the device can be identified. It opens a
 * SaturnConfigurator, asserts the line, and schedules a one-shot Timer task about one millisecond
 * later that releases the line and de-initialises the configurator.
 */
package devices.saturn.identify;

import devices.devicedb.DeviceInfo;
import devices.saturn.configuration.SaturnConfigurator;

import java.util.Timer;
import java.util.TimerTask;

public class SaturnIdentify {
    DeviceInfo deviceInfo;
    public SaturnIdentify(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

    /**
     * Briefly asserts PROG_B on the device so it can be identified, then releases it.
     */
    public void IdentifyDevice(){
        Timer identifyTimer = new Timer();

        SaturnConfigurator configurator = new SaturnConfigurator(deviceInfo);
        try {
            configurator.InitConfigurator();
        } catch (Exception e) {
            System.out.println("Unable to initialize configurator");
            // A Timer starts a non-daemon thread, so it is cancelled here to stop that thread from
            // lingering once init fails.
            identifyTimer.cancel();
            return;
        }
        configurator.AssertProgB(true);
        // IdentifyDevice returns straight after scheduling; the release, de-init and timer
        // shutdown all happen later on the timer's own thread.
        identifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                configurator.AssertProgB(false);
                configurator.DeInitConfigurator();
                identifyTimer.cancel();
            }
        }, 1);

    }
}
