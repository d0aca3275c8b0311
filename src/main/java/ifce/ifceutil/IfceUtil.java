/*
 * Keeps one shared instance holding the running application and forwards requests to lock or
 * unlock user input to it, both the general set and the XVC set. setApp has to be called first.
 * Until then each forwarding method does nothing. The version and release strings are fixed
 * constants and need no instance.
 */
package ifce.ifceutil;

import ifce.Ifce;

/**
 * Holds the running application, so that every page can lock and unlock the window's input.
 */
public class IfceUtil {

    private static final String APP_VERSION = "1.0.0";
    private static final String APP_RELEASE = "Release";

    private static IfceUtil instance;

    private Ifce app;

    private IfceUtil() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized IfceUtil getInstance() {
        if (instance == null) {
            instance = new IfceUtil();
        }
        return instance;
    }

    public void setApp(Ifce app) {
        this.app = app;
    }

    public static String getAppVersion() {
        return APP_VERSION;
    }

    public static String getAppRelease() {
        return APP_RELEASE;
    }

    /**
     * With no app set, the request is silently dropped; the same holds for the other three
     * forwarding methods.
     */
    public void DisableGlobalUserInput() {
        if (app != null) {
            app.DisableUserInput();
        }
    }

    public void EnableGlobalUserInput() {
        if (app != null) {
            app.EnableUserInput();
        }
    }

    public void DisableGlobalUserInputXVC() {
        if (app != null) {
            app.DisableUserInputXVC();
        }
    }

    public void EnableGlobalUserInputXVC() {
        if (app != null) {
            app.EnableUserInputXVC();
        }
    }
}
