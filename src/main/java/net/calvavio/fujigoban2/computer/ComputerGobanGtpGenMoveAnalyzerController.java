/*
 * Asks KataGo engines for moves with kata-genmove_analyze and unpacks that reply. For a matching
 * command, the second reply line is logged through the black or white log parser of the goban's
 * GTP observer. The third line, when it starts with "play ", is rewritten as a plain "= move"
 * response and passed to handleGenmove.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.log.LogParser;

public class ComputerGobanGtpGenMoveAnalyzerController extends ComputerGobanGtpController {

    public ComputerGobanGtpGenMoveAnalyzerController(ComputerGobanController computerGobanCtrl) {
        super(computerGobanCtrl);
    }

    @Override
    protected final GtpCommand genmoveCommand(String nextColor) {
        // && binds tighter than ||, so each colour checks its own engine. Example: "w" with a
        // KataGo white engine and any black engine gives "kata-genmove_analyze w".
        if ("b".equals(nextColor) && blackEngine() instanceof KataGoEngine ||
                "w".equals(nextColor) && whiteEngine() instanceof KataGoEngine) {
            return new GtpCommand("kata-genmove_analyze " + nextColor);
        } else {
            // call default command formatter
            return super.genmoveCommand(nextColor);
        }
    }

    @Override
    protected final void onResponse(GtpCommand cmd, GtpResponse resp) throws ExecutionException {
        // Null inputs are reported as an ExecutionException that wraps an IOException.
        if (cmd == null || cmd.getName() == null || resp == null) {
            throw new ExecutionException(new IOException("cmd and resp must not be null."));
        }
        // Commands with any other name are ignored. The lz- prefix is accepted as well as the
        // kata- one.
        if (cmd.getName().startsWith("lz-genmove_analyze") || cmd.getName().startsWith("kata-genmove_analyze")) {
            List<String> lines = resp.getLines();
            if (lines.size() < 3) {
                Logger.getGlobal().severe(lines.toString());
                throw new ExecutionException(new IOException("genmove_analyze resp must be > 2 lines."));
            }
            String log = lines.get(1);
            ComputerGobanGtpObserver obs = getGobanController().getGtpObserver();
            // The first argument picks the parser: "b" selects black, and anything else selects
            // white.
            LogParser logParser = "b".equals(cmd.getArgs().trim().split("\\s+")[0]) ? obs.getBlackLogParser() : obs.getWhiteLogParser();
            logParser.logError(log);

            String s = lines.get(2);
            GtpResponse response = new GtpResponse();
            // Example: "play Q16" becomes "= Q16". Any other line leaves the response empty, and
            // it is still passed to handleGenmove.
            if (s != null && s.startsWith("play ")) {
                response.parseText("= " + s.substring(5).trim());
            }
            handleGenmove(response);
        }
    }

    private static GtpResponse broadcast(String s) {
        GtpResponse r = new GtpResponse();
        if (s != null && s.startsWith("play ")) {
            r.parseText("= " + s.substring(5).trim());
        }
        return r;
    }
}
