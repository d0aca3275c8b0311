/*
 * Registers the bundled font files with JavaFX from the classpath so that styles can name their
 * families. A file that is missing from the classpath is skipped, while a read failure propagates
 * as IOException.
 */
package resources.fonts;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.text.Font;

/**
 * Loads the Roboto fonts that the views name by family.
 */
public class IfceFonts {

    private static final String[] FONTS = {"Roboto-Regular.ttf", "Roboto-Light.ttf"};

    public IfceFonts() {
    }

    public void LoadFonts() throws IOException {
        for (String font : FONTS) {
            try (InputStream in = getClass().getResourceAsStream("/resources/fonts/" + font)) {
                if (in != null) {
                    // The size only applies to the returned Font object; the family becomes usable
                    // at any size.
                    Font.loadFont(in, 12);
                }
            }
        }
    }
}
