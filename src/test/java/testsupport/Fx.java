package testsupport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Test support: the headless JavaFX toolkit, work on the FX thread, and the stand-in's boards
 * file (IFCEL_BOARDS).
 */
public final class Fx {

    private Fx() {
    }

    public static void start() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        Platform.setImplicitExit(false);
    }

    /**
     * Runs the call on the FX thread and waits for its result. A job that holds the FX thread for
     * 3 s freezes the window, so the call then fails.
     */
    public static <T> T call(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                done.countDown();
            }
        });
        if (!done.await(3, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX thread did not answer");
        }
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }

    public interface FxRunnable {
        void run() throws Exception;
    }

    public static void run(FxRunnable work) throws Exception {
        call(() -> {
            work.run();
            return null;
        });
    }

    /** Waits, letting the FX thread work, until the condition (checked on the FX thread) holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (call(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Writes the boards file that the native stand-in reads: one "name;serial;vid;pid" a line. */
    public static void boards(String... lines) throws IOException {
        Path file = Paths.get(System.getenv("IFCEL_BOARDS"));
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(lines));
    }

    /** The settings folder of the program, under the test's user.home. */
    public static Path settings() {
        return Paths.get(System.getProperty("user.home"), ".numatolab", "ifce");
    }
}
