package exception;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's own checked exception, thrown by the native library and the configurators.
 */
public class IFCEException extends Exception {

    public IFCEException(String message) {
        super(message);
    }

    /**
     * Logs the stack trace of a caught exception and returns.
     */
    public static void LogStackTrace(Exception e) {
        Logger.getLogger(IFCEException.class.getName()).log(Level.SEVERE, e.getMessage(), e);
    }
}
