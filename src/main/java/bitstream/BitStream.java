package bitstream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A configuration file (.bit or .bin) chosen for a board. Saved setups keep it through JAXB as
 * its absolute path.
 */
public class BitStream {

    /** The sync word that starts the configuration data of a .bit file, after its header. */
    private static final byte[] SYNC_WORD = {(byte) 0xAA, (byte) 0x99, 0x55, 0x66};
    private static final int HEADER_SEARCH_LENGTH = 512;

    private String fileAbsolutePath = "";

    private BitStream() {
    }

    public BitStream(File file) {
        this.fileAbsolutePath = file.getAbsolutePath();
    }

    public BitStream(String path) {
        this.fileAbsolutePath = path.isEmpty() ? "" : new File(path).getAbsolutePath();
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public String getFileName() {
        return fileAbsolutePath.isEmpty() ? "" : new File(fileAbsolutePath).getName();
    }

    /**
     * The file's contents; for a .bit file, from the sync word on.
     */
    public byte[] GetData() throws IOException {
        byte[] data = Files.readAllBytes(new File(fileAbsolutePath).toPath());
        if (fileAbsolutePath.toLowerCase().endsWith(".bit")) {
            int end = Math.min(HEADER_SEARCH_LENGTH, data.length) - SYNC_WORD.length;
            for (int i = 0; i <= end; i++) {
                if (Arrays.equals(data, i, i + SYNC_WORD.length, SYNC_WORD, 0, SYNC_WORD.length)) {
                    return Arrays.copyOfRange(data, i, data.length);
                }
            }
        }
        return data;
    }
}
