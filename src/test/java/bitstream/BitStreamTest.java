/*
 * Tests BitStream on files written to a temporary directory: whether its data keeps or drops the
 * bytes before AA 99 55 66 depending on the file extension, and whether its path survives a JAXB
 * marshal and unmarshal inside a wrapper root element.
 */
package bitstream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BitStreamTest {

    @TempDir
    Path dir;

    @Test
    void bitFileDropsHeaderBeforeSyncWordButBinFileIsKeptWhole() throws Exception {
        // Six header bytes, then AA 99 55 66 and two more. For the upper-case .BIT name the data
        // must start at AA, so the extension match ignores case, while the .bin copy keeps all
        // twelve bytes.
        byte[] file = {0x00, 0x09, 0x0F, 'h', 'd', 'r', (byte) 0xAA, (byte) 0x99, 0x55, 0x66, 0x30, 0x01};
        Path bit = Files.write(dir.resolve("design.BIT"), file);
        Path bin = Files.write(dir.resolve("design.bin"), file);

        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0x99, 0x55, 0x66, 0x30, 0x01}, new BitStream(bit.toFile()).GetData());
        assertArrayEquals(file, new BitStream(bin.toFile()).GetData());
    }

    @XmlRootElement
    public static class Setup {
        private BitStream bitStream;

        @XmlElement
        public BitStream getBitStream() {
            return bitStream;
        }

        public void setBitStream(BitStream bitStream) {
            this.bitStream = bitStream;
        }
    }

    @Test
    void pathSurvivesJaxbRoundTrip() throws Exception {
        // The file is never created; the round trip only needs the path, and both the absolute
        // path and the bare name must come back from the XML.
        File file = dir.resolve("top.bit").toFile();
        Setup setup = new Setup();
        setup.setBitStream(new BitStream(file));
        JAXBContext context = JAXBContext.newInstance(Setup.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(setup, xml);

        Setup read = (Setup) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

        assertEquals(file.getAbsolutePath(), read.getBitStream().getFileAbsolutePath());
        assertEquals("top.bit", read.getBitStream().getFileName());
    }
}
