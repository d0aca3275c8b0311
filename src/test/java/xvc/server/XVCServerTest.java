/*
 * Runs XVCServer on its own thread for a board listed in the boards file, then connects to it as a
 * client on localhost port 2542. The client sends getinfo and one shift and checks both replies,
 * then terminates the server and checks that it cleaned up. A second test expects InitConfigurator
 * to refuse a serial that is absent from the file.
 */
package xvc.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import testsupport.Fx;

class XVCServerTest {

    @Test
    void servesGetinfoAndLoopsShiftsBackUntilTerminated() throws Exception {
        Fx.boards("Narvi Spartan 7 FPGA Module B;XVC0001B;2A19;1008");
        XVCServer server = new XVCServer(new DeviceInfo("Narvi Spartan 7 FPGA Module", "XVC0001B", 0x2A19, 0x1008));
        // InitConfigurator runs before the thread starts; the second test shows that this is the
        // step that rejects an unlisted board.
        server.InitConfigurator();
        Thread thread = new Thread(server);
        thread.start();

        Socket socket = null;
        // Up to 50 tries 100 ms apart, about 5 s, because the server thread opens the port some
        // time after start.
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = new Socket("localhost", 2542);
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        out.write("getinfo:".getBytes(StandardCharsets.US_ASCII));
        // The buffer is sized to the expected reply, so readFully blocks until all of it has
        // arrived.
        byte[] info = new byte["xvcServer_v1.0:2048\n".length()];
        in.readFully(info);
        assertEquals("xvcServer_v1.0:2048\n", new String(info, StandardCharsets.US_ASCII));

        out.write("shift:".getBytes(StandardCharsets.US_ASCII));
        // A bit count of 12 as a 4-byte little-endian value, then ceil(12/8) = 2 TMS bytes (0x0F,
        // 0x00) and 2 TDI bytes (0xA5, 0x03); the reply is 2 TDO bytes.
        out.write(new byte[]{12, 0, 0, 0, 0x0F, 0x00, (byte) 0xA5, 0x03});
        byte[] tdo = new byte[2];
        in.readFully(tdo);
        // The TDO bytes come back equal to the TDI bytes that were sent.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x03}, tdo);

        server.XVCServerTerminate();
        thread.join(2000);
        assertTrue(server.XVCIsCleaned());
        socket.close();
    }

    @Test
    void refusesBoardThatIsNotAttached() throws Exception {
        Fx.boards();
        // The serial GONE01B is absent from the empty boards file.
        XVCServer server = new XVCServer(new DeviceInfo("Narvi Spartan 7 FPGA Module", "GONE01B", 0, 0));
        assertThrows(IFCEException.class, server::InitConfigurator);
    }
}
