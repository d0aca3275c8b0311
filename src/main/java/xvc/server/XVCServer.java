/*
 * Runs a TCP server that reads a small binary command protocol and passes each clock setting and
 * shift to native calls against a handle stored on the DeviceInfo. InitConfigurator must run
 * before run(), since every later native call reads that handle back from deviceInfo. run serves
 * each accepted client until it disconnects, then accepts the next one. XVCServerTerminate, called
 * from another thread, sets terminate and closes the sockets under the same lock run uses, so the
 * blocked accept or read fails and run's finally block releases the handle and sets cleaned, which
 * XVCIsCleaned lets callers poll.
 */
package xvc.server;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Xilinx Virtual Cable server: lets JTAG tools on the network reach the board's JTAG over TCP
 * (port 2542), one client at a time. Each shift goes to the board through the native library.
 */
public class XVCServer implements Runnable {

    private static final int XVC_PORT = 2542;
    /**
     * Largest TMS or TDI vector accepted per shift, also reported to the client in the getinfo:
     * reply; 2048 bytes allow 16384 bits.
     */
    private static final int MAX_VECTOR_BYTES = 2048;

    private native long XVCInitConfigurator(DeviceInfo info);

    private native int XVCSetTck(long handle, int periodNs);

    private native byte[] XVCShift(long handle, int numBits, byte[] tms, byte[] tdi);

    private native int XVCDeInitConfigurator(long handle);

    private final DeviceInfo deviceInfo;
    private ServerSocket serverSocket;
    private Socket clientSocket;
    /**
     * Both flags are read outside the lock, terminate in the catch block and cleaned by a polling
     * thread, so volatile makes each write visible there.
     */
    private volatile boolean terminate;
    private volatile boolean cleaned;

    public XVCServer(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void InitConfigurator() throws IFCEException {
        deviceInfo.setFTHandle(XVCInitConfigurator(deviceInfo));
    }

    @Override
    public void run() {
        try {
            // Checking terminate and creating the socket under the lock means a stop request
            // either lands before this point, making run return, or finds serverSocket set and can
            // close it; the return still passes through the finally block, so the handle is
            // released.
            synchronized (this) {
                if (terminate) {
                    return;
                }
                serverSocket = new ServerSocket(XVC_PORT);
            }
            while (true) {
                Socket client = serverSocket.accept();
                // A client accepted while stopping is closed instead of served, because terminate
                // may already have run and would not close this new socket.
                synchronized (this) {
                    if (terminate) {
                        client.close();
                        return;
                    }
                    clientSocket = client;
                }
                // The session socket closes whenever Serve ends, whether by disconnect or by a
                // protocol error, and the loop goes back to accept.
                try (Socket session = client) {
                    Serve(new DataInputStream(session.getInputStream()), session.getOutputStream());
                } catch (IOException e) {
                    // the client left, or the server is stopping
                }
            }
        } catch (IOException e) {
            // Closing the server socket from XVCServerTerminate makes accept throw; that expected
            // exception is not logged.
            if (!terminate) {
                IFCEException.LogStackTrace(e);
            }
        } finally {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                IFCEException.LogStackTrace(e);
            }
            // Runs on every exit path, including a failed bind, so the native handle is released
            // and zeroed exactly here.
            XVCDeInitConfigurator(deviceInfo.getFTHandle());
            deviceInfo.setFTHandle(0L);
            cleaned = true;
        }
    }

    /**
     * Answers the client's commands until it disconnects: getinfo:, settck: and shift:.
     */
    private void Serve(DataInputStream in, OutputStream out) throws IOException {
        // Loops until an IOException: the client closing its end makes the next read throw
        // EOFException, and an unknown command or bad length throws too. Each reply is flushed
        // before the next command is read.
        while (true) {
            String command = ReadCommand(in);
            switch (command) {
                case "getinfo:":
                    // With the current constant the reply is "xvcServer_v1.0:2048" followed by a
                    // newline.
                    out.write(("xvcServer_v1.0:" + MAX_VECTOR_BYTES + "\n").getBytes(StandardCharsets.US_ASCII));
                    break;
                case "settck:":
                    // The requested period arrives as four little-endian bytes; the period
                    // returned by the native call is sent back in the same encoding.
                    int period = XVCSetTck(deviceInfo.getFTHandle(), ReadInt(in));
                    out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(period).array());
                    break;
                case "shift:":
                    int numBits = ReadInt(in);
                    // For numBits 13, each vector is (13+7)/8 = 2 bytes; a negative count or more
                    // than 16384 bits ends the session.
                    if (numBits < 0 || numBits > MAX_VECTOR_BYTES * 8) {
                        throw new IOException("Invalid XVC shift length " + numBits);
                    }
                    byte[] tms = new byte[(numBits + 7) / 8];
                    byte[] tdi = new byte[tms.length];
                    in.readFully(tms);
                    in.readFully(tdi);
                    // The native result is sent as the reply bytes; its length comes from the
                    // native call.
                    out.write(XVCShift(deviceInfo.getFTHandle(), numBits, tms, tdi));
                    break;
                default:
                    throw new IOException("Unknown XVC command " + command);
            }
            out.flush();
        }
    }

    /**
     * Reads bytes up to and including the first ':' but stops after 16 characters, so a client
     * sending garbage cannot grow the buffer without limit; such a result matches no case in Serve
     * and ends the session.
     */
    private static String ReadCommand(DataInputStream in) throws IOException {
        StringBuilder command = new StringBuilder();
        while (command.length() < 16) {
            int c = in.readUnsignedByte();
            command.append((char) c);
            if (c == ':') {
                break;
            }
        }
        return command.toString();
    }

    /**
     * The bytes 0A 00 00 00 give 10.
     */
    private static int ReadInt(DataInputStream in) throws IOException {
        byte[] value = new byte[4];
        in.readFully(value);
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Stops the server: closing the sockets ends the blocked accept and read at once.
     */
    public void XVCServerTerminate() {
        // Same lock as run, so the flag and the sockets are seen together.
        synchronized (this) {
            terminate = true;
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }
                if (serverSocket != null) {
                    serverSocket.close();
                } else {
                    // Without a server socket there is no blocked accept to wake, so cleaned is
                    // set at once.
                    cleaned = true;
                }
            } catch (IOException e) {
                IFCEException.LogStackTrace(e);
            }
        }
    }

    public boolean XVCIsCleaned() {
        return cleaned;
    }

    static {
        // The native methods need this library, loaded when the class initialises; if it cannot be
        // found, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("libifcel");
    }
}
