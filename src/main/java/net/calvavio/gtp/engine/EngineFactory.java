/*
 * Picks an engine class from an executable path by matching substrings of its lower-cased file
 * name, in a fixed order, and falls back to the generic GtpLocalProcessEngine for anything
 * unrecognized.
 */
package net.calvavio.gtp.engine;

import java.util.logging.Logger;

public final class EngineFactory {

    public static GtpLocalProcessEngine createEngine(String path) {

        // Matching ignores case and looks only at the part after the last "/" or "\"; e.g.
        // "/opt/LeelaZ/leelaz" becomes "leelaz". A null path throws NullPointerException.
        path = path.toLowerCase();
        if (path.contains("/")) {
            // Both separators are stripped in turn, so mixed paths such as
            // "c:/tools\bin\engine.exe" still reduce to "engine.exe".
            path = path.substring(path.lastIndexOf("/") + 1);
        }
        if (path.contains("\\")) {
            path = path.substring(path.lastIndexOf("\\") + 1);
        }

        final GtpLocalProcessEngine engine;

        // Leela
        if (path.contains("leelaz") || (path.contains("leela") && path.contains("zero"))) {
            engine = new LeelaZeroEngine();
        } else if (path.contains("leela")) {
            engine = new LeelaEngine();

        // KataGo
        } else if (path.contains("katago")) {
            engine = new KataGoEngine();

        // PhoenixGo
        } else if (path.contains("phoenixgo")) {
            engine = new PhoenixGoEngine();

        // Pachi
        } else if (path.contains("pachi")) {
            engine = new PachiEngine();

        // GNU Go
        } else if (path.contains("gnugo")) {
            engine = new GnuGoEngine();

        // Fuego
        } else if (path.contains("fuego")) {
            engine = new FuegoEngine();

        // Sai
        } else if (path.contains("sai")) {
            engine = new SaiEngine();

        // AQ
        } else if (path.equals("aq") || path.equals("aq.exe")) {
            engine = new AqEngine();
        } else if (path.contains("aq")) {
            engine = new GlobisAqzEngine();

        // Other
        } else {

            Logger.getGlobal().info("GtpLocalProcessEngine is used for " + path);

            engine = new GtpLocalProcessEngine();
        }

        return engine;
    }
}
