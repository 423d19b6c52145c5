/*
 * Derives a file name for an sgf. An sgf already tied to a file keeps that file's name. Otherwise
 * the name is built from its DT, GN, PB and PW values, cleaned of characters not allowed in file
 * names, and numbered until no such file exists in the given folder.
 */
package net.calvavio.board;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.Sgf;

/**
 * Builds a file name for an sgf from its date, game name and players.
 *
 */
public final class SgfFileNamer {

    private static final Pattern ILLEGAL_FILE_CHARS;
    private static final SgfFileNamer INSTANCE;

    static {
        // Matches runs of | \ ? * < " : > [ ] /, so each run becomes a single underscore.
        ILLEGAL_FILE_CHARS = Pattern.compile("[|\\\\?*<\":>\\[\\]/]+");
        INSTANCE = new SgfFileNamer();
    }

    public static SgfFileNamer getInstance() {
        return INSTANCE;
    }

    private SgfFileNamer() {
    }

    public static String buildFileName(final Sgf sgf, final File baseDir) {
        if (sgf == null) {
            return "";
        }
        if (sgf.getFile() != null) {
            return sgf.getFile().getName();
        }
        final String gameName = sgf.getPropertyValue("GN");
        final String date = sgf.getPropertyValue("DT");
        final String black = sgf.getPropertyValue("PB");
        final String white = sgf.getPropertyValue("PW");
        final StringBuilder sb = new StringBuilder();
        // Without a DT value today's date in yyyy-MM-dd form is used; later parts get a leading
        // underscore only when non-empty, e.g. DT "d", GN "a/b", PB "P" and an empty PW give
        // "d_a_b_P".
        if (!"".equals(date)) {
            sb.append(date);
        } else {
            sb.append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        if (!"".equals(gameName)) {
            sb.append("_");
            sb.append(gameName);
        }
        if (!"".equals(black)) {
            sb.append("_");
            sb.append(black);
        }
        if (!"".equals(white)) {
            sb.append("_");
            sb.append(white);
        }
        final Matcher matcher = ILLEGAL_FILE_CHARS.matcher(sb.toString());
        final String safeFileName = matcher.replaceAll("_");
        int i = 1;
        String fileName = safeFileName;
        // If "x.sgf" exists, "x_(1).sgf", "x_(2).sgf" and so on are tried until one is free in
        // baseDir.
        while (new File(baseDir, fileName + ".sgf").exists()) {
            fileName = safeFileName + "_(" + i + ")";
            i++;
        }
        return fileName + ".sgf";
    }
}
