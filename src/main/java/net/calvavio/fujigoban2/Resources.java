/*
 * Loads application resources from the classpath: localized strings from the "Bundle" resource
 * bundle, images under /image/, stylesheets and FXML files. The bundle is loaded once, when the
 * class is initialized. The lookup helpers fall back to a second path when the first lookup fails.
 */
package net.calvavio.fujigoban2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Static-only holder; the constructor throws, so reflection cannot create an instance either.
 */
public class Resources {
    private static final String IMAGE_PATH = "/image/";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("Bundle");

    private Resources() {
        throw new AssertionError();
    }

    /**
     * A missing key is logged as SEVERE and returned wrapped as "<key>". The UI then shows a
     * visible placeholder instead of failing.
     */
    public static String getString(final String key) {
        final String s;
        try {
            s = BUNDLE.getString(key);
        } catch (final MissingResourceException e) {
            Logger.getLogger(Resources.class.getName()).log(Level.SEVERE, "key <" + key + "> not found", e);
            return "<" + key + ">";
        }
        return s;
    }

    /**
     * Try-with-resources closes the stream once the Image constructor has read it. An IOException
     * from closing is rethrown unchecked.
     */
    public static Image loadImage(final String filename) {
        try (final InputStream is = Resources.class.getResourceAsStream(IMAGE_PATH + filename)) {
            return new Image(is);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ImageView loadImageView(final String filename) {
        return new ImageView(loadImage(filename));
    }

    public static ResourceBundle getBundle() {
        return BUNDLE;
    }

    /**
     * Tries an absolute path from this class first, then the class loader with a
     * "resources/styles/" prefix. Returns an empty string when both fail.
     */
    public static String getStylesheetUrl(final String resource) {
        URL url = Resources.class.getResource("/styles/" + resource);
        if (url == null) {
            Logger.getGlobal().warning("R.getStyle getResource() failed. Trying getClassLoader().getResource().");
            ClassLoader c = Resources.class.getClassLoader();
            url = c.getResource("resources/styles/" + resource);
        }
        return ((url != null)) ? url.toExternalForm() : "";
    }

    /**
     * Same two-step lookup as stylesheets, but with an "fxml/" prefix. Returns null when both
     * fail.
     */
    public static URL getFxmlUrl(final String resource) {
        URL url = Resources.class.getResource("/fxml/" + resource);
        if (url == null) {
            Logger.getGlobal().warning("R.getFxml getResource() failed. Trying getClassLoader().getResource().");
            ClassLoader c = Resources.class.getClassLoader();
            url = c.getResource("fxml/" + resource);
        }
        return url;
    }
}
