/*
 * Keeps the single list of attached boards. FindAttachedDevices asks each board class in a fixed
 * order, and EnumerateDevices applies saved names and replaces the observable list, with a
 * placeholder row when nothing is found. A daemon detector thread polls once a second, compares
 * serial-number sets and, on a change, posts a re-enumeration and the change callback to the FX
 * thread. User-given names are stored per serial number in a properties file under the user's home
 * folder, and the constructor creates that folder.
 */
package devices.devicedb;

import devices.callistok7.CallistoK7;
import devices.mimasa7.MimasA7;
import devices.mimasa7mini.MimasA7Mini;
import devices.narvi.Narvi;
import devices.neso.Neso;
import devices.proteus.Proteus;
import devices.saturn.Saturn;
import devices.skoll.Skoll;
import devices.styx.Styx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

/**
 * The attached boards. Every board class is asked for its attached boards, a change detector
 * polls for boards plugged in or out, and the names the user gives the boards are kept per serial
 * number in the settings folder.
 */
public class DeviceDB {

    public interface Callback {
        void DeviceDBChanged();
    }

    private static final Logger LOG = Logger.getLogger(DeviceDB.class.getName());
    private static final String SETTINGS_FOLDER = System.getProperty("user.home") + "/.numatolab/ifce/";
    private static final String DEVICE_NAMES_FILE = SETTINGS_FOLDER + "DeviceNames.properties";
    private static final long DETECTOR_PERIOD_MS = 1000;

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each create one.
     */
    private static DeviceDB instance;

    /**
     * Its contents are replaced as a whole by EnumerateDevices and never edited item by item.
     */
    private final ObservableList<DeviceInterface> deviceList = FXCollections.observableArrayList();
    /**
     * Handed to each board object as it is created, so boards found before it is set receive null.
     */
    private BorderPane borderPane;
    /**
     * Volatile because the FX thread reads it inside the posted task while other threads may set
     * it.
     */
    private volatile Callback callback;
    /**
     * Shared by the detector and EnumerateDevices and always replaced, never changed in place. It
     * starts empty, so the first poll that finds any board triggers an enumeration.
     */
    private volatile Set<String> lastSerials = Collections.emptySet();
    /**
     * The detector loop runs only while this field refers to its own thread, so clearing it stops
     * the loop.
     */
    private volatile Thread detector;

    private DeviceDB() {
        new File(SETTINGS_FOLDER).mkdirs();
    }

    public static synchronized DeviceDB getInstance() {
        if (instance == null) {
            instance = new DeviceDB();
        }
        return instance;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public ObservableList<DeviceInterface> getDeviceList() {
        return deviceList;
    }

    public void setDeviceDBChangeCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Asks every board class for its attached boards. A board class whose library cannot be
     * loaded is skipped.
     */
    private List<DeviceInterface> FindAttachedDevices() {
        List<DeviceInterface> found = new ArrayList<>();
        // Throwable is caught, not just Exception, so a native library that fails to load only
        // drops that one board class from the result.
        try {
            for (DeviceInfo info : Saturn.GetAttachedDevices()) {
                found.add(new Saturn(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Saturn boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : Neso.GetAttachedDevices()) {
                found.add(new Neso(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Neso boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : Skoll.GetAttachedDevices()) {
                found.add(new Skoll(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Skoll boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : Styx.GetAttachedDevices()) {
                found.add(new Styx(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Styx boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : Narvi.GetAttachedDevices()) {
                found.add(new Narvi(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Narvi boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : MimasA7Mini.GetAttachedDevices()) {
                found.add(new MimasA7Mini(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "MimasA7Mini boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : MimasA7.GetAttachedDevices()) {
                found.add(new MimasA7(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "MimasA7 boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : CallistoK7.GetAttachedDevices()) {
                found.add(new CallistoK7(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "CallistoK7 boards cannot be listed", e);
        }
        try {
            for (DeviceInfo info : Proteus.GetAttachedDevices()) {
                found.add(new Proteus(info, borderPane));
            }
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "Proteus boards cannot be listed", e);
        }
        return found;
    }

    /**
     * Duplicate serials collapse and order is ignored, so the detector reacts only to a real
     * change in which boards are present.
     */
    private static Set<String> SerialsOf(List<DeviceInterface> devices) {
        Set<String> serials = new HashSet<>();
        for (DeviceInterface device : devices) {
            serials.add(device.GetDeviceInfo().getSerialNumber());
        }
        return serials;
    }

    public void EnumerateDevices() {
        List<DeviceInterface> found = FindAttachedDevices();
        // Updated here as well, so the detector does not fire again for a change this call already
        // picked up. The placeholder is added later, so its empty serial never enters the set.
        lastSerials = SerialsOf(found);
        // Names are reread from the file on each call, so renames saved earlier are applied to
        // newly created board objects.
        Properties names = LoadDeviceNames();
        for (DeviceInterface device : found) {
            String name = names.getProperty(device.GetDeviceInfo().getSerialNumber());
            if (name != null) {
                device.GetDeviceInfo().setDeviceName(name);
            }
        }
        if (found.isEmpty()) {
            found.add(new NoDevice());
        }
        // setAll swaps the whole contents in one list change.
        deviceList.setAll(found);
    }

    public void UpdatedeviceList(int update) {
        EnumerateDevices();
    }

    /**
     * A second call returns at once while a detector exists.
     */
    public synchronized void InitDeviceChangeDetector() {
        if (detector != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            while (detector == Thread.currentThread()) {
                // Board queries run on this background thread; only the list update is moved to
                // the FX thread.
                Set<String> serials = SerialsOf(FindAttachedDevices());
                if (!serials.equals(lastSerials)) {
                    // Set before posting so the next poll does not post the same change again.
                    lastSerials = serials;
                    Platform.runLater(() -> {
                        EnumerateDevices();
                        // The volatile field is read once into a local so the null check and the
                        // call see the same callback.
                        Callback changed = callback;
                        if (changed != null) {
                            changed.DeviceDBChanged();
                        }
                    });
                }
                try {
                    Thread.sleep(DETECTOR_PERIOD_MS);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep, as sent by DeInitDeviceChangeDetector, ends
                    // the thread.
                    return;
                }
            }
        }, "DeviceChangeDetector");
        // As a daemon the thread does not keep the JVM running on exit.
        thread.setDaemon(true);
        // Assigned before start so the loop condition holds on its first check.
        detector = thread;
        thread.start();
    }

    public synchronized void DeInitDeviceChangeDetector() {
        Thread thread = detector;
        // Cleared before interrupting, so a thread busy polling also exits at its next loop check.
        detector = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Shows the new name at once and keeps it for the board's serial number.
     */
    public void addDeviceNameSerialMapping(DeviceInfo info, String newName, String productName) {
        // Set first so the shown name changes even if saving fails.
        info.setDeviceName(newName);
        // The file is reloaded and then rewritten whole, so names saved for other serials are
        // kept.
        Properties names = LoadDeviceNames();
        names.setProperty(info.getSerialNumber(), newName);
        try (OutputStream out = new FileOutputStream(DEVICE_NAMES_FILE)) {
            names.store(out, "Device names by serial number");
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cannot save the device name", e);
        }
    }

    /**
     * A missing file gives empty Properties. A read error is logged, and whatever was loaded
     * before it is returned.
     */
    private static Properties LoadDeviceNames() {
        Properties names = new Properties();
        File file = new File(DEVICE_NAMES_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                names.load(in);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Cannot read the device names", e);
            }
        }
        return names;
    }

    /**
     * The one row of the list when no board is attached.
     */
    private static class NoDevice implements DeviceInterface {

        /**
         * Empty serial and zero vid and pid; it exists only to show the message row.
         */
        private final DeviceInfo info = new DeviceInfo("No Device Found", "", 0, 0);

        @Override
        public boolean IsDevice() {
            // Shown as a device row, but it has no features and no info view.
            return true;
        }

        @Override
        public boolean IsFeature() {
            return false;
        }

        @Override
        public DeviceInfo GetDeviceInfo() {
            return info;
        }

        @Override
        public String GetFeatureName() {
            return "";
        }

        @Override
        public ImageView GetIv() {
            return new ImageView(new Image("devices/graphics/device.png"));
        }

        @Override
        public Parent GetDeviceInfoViewPane() {
            return null;
        }

        @Override
        public List<DeviceFeatureInterface> GetDeviceFeatures() {
            return new ArrayList<>();
        }

        @Override
        public BorderPane getBorderPane() {
            return null;
        }
    }
}
