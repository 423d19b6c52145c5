/*
 * Stores user settings in the per-user Java Preferences node for this package. Plain typed getters
 * and setters wrap that node. Named accessors add defaults and conversions for colours, charset,
 * recent files, board size, sound volume and update timing. Colours are saved as "#rrggbb" strings
 * and parsed back with `Color.web`. Changes are only guaranteed to reach the backing store after
 * `flush`.
 */
package net.calvavio.fujigoban2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.scene.paint.Color;

import net.calvavio.util.RecentFile;

/**ソフトウェア設定。
 *
 */

public class Settings {
    /**
     * Shared node that every accessor reads and writes.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(Settings.class);
    private static final String DEFAULT_COORDINATES_COLOR = "#dddddd"; // Light Gray
    private static final String DEFAULT_COORDINATES_BACKGROUND_COLOR = "#2f4f4f"; // Dark Slate Gray
    private static final String DEFAULT_BOARD_COLOR = "#ff9000";
    private static final double DEFAULT_BOARD_LINE_THICKNESS = 1;
    private static final String KEY_AUTO_PLAY_PERIOD = "AutoPlayPeriod";
    private static final String KEY_BOARD_SIZE = "BoardSize";
    private static final String KEY_BOARD_COLOR = "BoardColor";
    private static final String KEY_BOARD_LINE_THICKNESS = "BoardLineThickness";
    /**
     * Hex colour formats: the first writes red, green and blue; the second writes red, green, blue
     * and then opacity, after a "0x" prefix.
     */
    private static final String COLOR_HEX_FORMAT = "#%1$02x%2$02x%3$02x";
    private static final String COLOR_ARGB_FORMAT = "0x%02x%02x%02x%02x";
    private static final String KEY_CHARSET = "Charset";
    private static final String KEY_COORDINATES = "Coordinates";
    private static final String KEY_COORDINATES_COLOR = "CoordinatesColor";
    private static final String KEY_COORDINATES_BACKGROUND_COLOR = "CoordinatesBackgroundColor";
    private static final String KEY_DEFAULT_DIRECTORY = "DefaultDirectory";

    private static final String KEY_RECENT_FILES = "RecentFiles";
    private static final String KEY_VOLUME = "Volume";

    private static final String KEY_NEXT_UPDATE = "NextUpdate";

    public static void removeSetting(String key) {
        PREFS.remove(key);
    }

    // ---- string

    public static String getString(String key, String def) {
        return PREFS.get(key, def);
    }

    public static void putString(String key, String value) {
        PREFS.put(key, value);
    }

    // ---- int

    public static int getInt(String key, int def) {
        return PREFS.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        PREFS.putInt(key, value);
    }

    // ---- double

    public static double getDouble(String key, double def) {
        return PREFS.getDouble(key, def);
    }

    public static void putDouble(String key, double value) {
        PREFS.putDouble(key, value);
    }

    // ---- boolean

    public static boolean getBoolean(String key, boolean def) {
        return PREFS.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        PREFS.putBoolean(key, value);
    }

// ---

    public static void flush() {
        try {
            PREFS.flush();
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each channel is scaled to 0–255 and truncated, not rounded. A channel of 0.5 gives 127.5,
     * which becomes 127 ("7f"). Opacity is dropped.
     */
    public static String toHex(final Color c) {
        return String.format(COLOR_HEX_FORMAT,
                (int) (c.getRed() * 255), (int) (c.getGreen() * 255), (int) (c.getBlue() * 255));
    }

    private static String toArgbHex(final Color color) {
        return String.format(Locale.getDefault(), COLOR_ARGB_FORMAT,
                (int) (color.getRed() * 255), (int) (color.getGreen() * 255),
                (int) (color.getBlue() * 255), (int) (color.getOpacity() * 255));
    }

    public static long getNextUpdate(long def) {
        return PREFS.getLong(KEY_NEXT_UPDATE, 0L);
    }

    public static void setNextUpdate(long time) {
        PREFS.putLong(KEY_NEXT_UPDATE, time);
    }

    /**
     * Falls back to the user's home directory when no directory has been stored.
     */
    public static String getDefaultDirectory() {
        final String def = System.getProperty("user.home");
        return getString(KEY_DEFAULT_DIRECTORY, def);
    }

    public static void setDefaultDirectory(String dir) {
        putString(KEY_DEFAULT_DIRECTORY, dir);
    }

    /**
     * Defaults to 0.5 when unset.
     */
    public static double getVolume() {
        return PREFS.getDouble(KEY_VOLUME, 0.5);
    }

    private static void setVolume(final double value) {
        PREFS.putDouble(KEY_VOLUME, value);
    }

    /**
     * An invalid or unsupported stored charset name makes `forName` throw. The platform default is
     * then returned instead.
     */
    public static Charset getCharset() {
        final String name = getString(KEY_CHARSET, Charset.defaultCharset().name());
        final Charset charset;
        try {
            charset = Charset.forName(name);
        } catch (Exception e) {
            return Charset.defaultCharset();
        }
        return charset;
    }

    private static void setCharset(final Charset charset) {
        if (charset != null) {
            putString(KEY_CHARSET, charset.name());
        }
    }

    public static Color getDefaultCoordinatesColor() {
        return Color.web(DEFAULT_COORDINATES_COLOR);
    }

    /**
     * The stored string is parsed with `Color.web`, which throws IllegalArgumentException if the
     * value cannot be parsed.
     */
    public static Color getCoordinatesColor() {
        return Color.web(PREFS.get(KEY_COORDINATES_COLOR, DEFAULT_COORDINATES_COLOR));
    }

    public static void setCoordinatesColor(final Color c) {
        putString(KEY_COORDINATES_COLOR, toHex(c));
    }

    private static void setCoordinatesColor(final String color) {
        putString(KEY_COORDINATES_COLOR, color);
    }

    public static Color getDefaultCoordinatesBackgroundColor() {
        return Color.web(DEFAULT_COORDINATES_BACKGROUND_COLOR);
    }

    public static Color getCoordinatesBackgroundColor() {
        return Color.web(PREFS.get(KEY_COORDINATES_BACKGROUND_COLOR, DEFAULT_COORDINATES_BACKGROUND_COLOR));
    }

    public static void setCoordinatesBackgroundColor(final Color c) {
        putString(KEY_COORDINATES_BACKGROUND_COLOR, toHex(c));
    }

    private static void setCoordinatesBackgroundColor(final String color) {
        putString(KEY_COORDINATES_BACKGROUND_COLOR, color);
    }

    /**
     * Entries live under the keys "RecentFilesA" through "RecentFilesZ". Reading stops at the
     * first missing or empty key. An entry that `RecentFile.parse` rejects is skipped without
     * stopping the scan.
     */
    public static java.util.List<RecentFile> getRecentFiles() {
        final java.util.List<RecentFile> files = new ArrayList<>();
        final String logicalRoot = KEY_RECENT_FILES;
        char c = 'A';
        String path;
        while (c <= 'Z' && (path = getString(logicalRoot + c, "")) != null && (!path.isEmpty())) {
            final RecentFile file;
            if ((file = RecentFile.parse(path)) != null) {
                files.add(file);
            }
            c++;
        }
        return files;
    }

    public static void setRecentFiles(final java.util.List<RecentFile> files) {
        final String logicalRoot = KEY_RECENT_FILES;
        char c = 'A';
        // Only the first 26 files are written. Keys beyond the list's size are removed.
        for (final RecentFile file : files) {
            putString(logicalRoot + c, file.toString());
            if (c == 'Z') {
                break;
            }
            c++;
        }
        // With 3 files, keys A–C are written and D–Z removed. With 26 or more, the start is '[',
        // which is past 'Z', so nothing is removed.
        for (char k = (char) ('A' + Math.min(files.size(), 26)); k <= 'Z'; k++) {
            removeSetting(logicalRoot + k);
        }
    }

    public static int getBoardSize(int def) {
        return PREFS.getInt(KEY_BOARD_SIZE, def);
    }

    public static void setBoardSize(int boardSize) {
        PREFS.putInt(KEY_BOARD_SIZE, boardSize);
    }

    /**
     * The default is 3 when the default locale equals Japanese-Japan and 1 otherwise. A stored
     * value always wins.
     */
    public static int getCoordinatesStyle() {
        final int def;
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            def = 3;
        } else {
            def = 1;
        }
        return PREFS.getInt(KEY_COORDINATES, def);
    }

    public static void setCoordinatesStyle(int coordinate) {
        PREFS.putInt(KEY_COORDINATES, coordinate);
    }

    /**
     * Defaults to 3000 when unset.
     */
    public static int getAutoPlayPeriod() {
        return PREFS.getInt(KEY_AUTO_PLAY_PERIOD, 3000);
    }

    public static void setAutoPlayPeriod(int period) {
        PREFS.putInt(KEY_AUTO_PLAY_PERIOD, period);
    }

    public static Color getDefaultBoardColor() {
        return Color.web(DEFAULT_BOARD_COLOR);
    }

    public static Color getBoardColor() {
        return Color.web(PREFS.get(KEY_BOARD_COLOR, DEFAULT_BOARD_COLOR));
    }

    public static void setBoardColor(Color color) {
        PREFS.put(KEY_BOARD_COLOR, toHex(color));
    }

    public static double getDefaultBoardLineThickness() {
        return DEFAULT_BOARD_LINE_THICKNESS;
    }

    public static double getBoardLineThickness() {
        return PREFS.getDouble(KEY_BOARD_LINE_THICKNESS, DEFAULT_BOARD_LINE_THICKNESS);
    }

    public static void setBoardLineThickness(double value) {
        PREFS.putDouble(KEY_BOARD_LINE_THICKNESS, value);
    }
}
