/*
 * Plays a full 9x9 game between two GNU Go processes through the logging controller, then checks
 * the logged exchanges: the game must end with two pass moves followed by a final score. The
 * anonymous listener keeps one string per command and reply, and only logExchange records
 * anything. The test is skipped when the GNU Go binary is not executable.
 */
package net.calvavio.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calvavio.gtp.engine.GnuGoEngine;

import org.junit.jupiter.api.Test;

class MatchControllerTest {

    private static GnuGoEngine gnugo() {
        GnuGoEngine engine = new GnuGoEngine();
        engine.setCommand("/usr/games/gnugo", "--mode", "gtp", "--level", "0");
        return engine;
    }

    @Test
    void gameEndsAfterTwoPassesWithFinalScore() throws Exception {
        assumeTrue(new File("/usr/games/gnugo").canExecute());
        Match match = new Match.Builder().setBlackPlayer(gnugo()).setWhitePlayer(gnugo())
                .setBoardSize(9).build();
        List<String> exchanges = new ArrayList<>();
        LoggingMatchController controller = new LoggingMatchController();
        controller.addListener(new GtpListener() {
            public void setupStarted() {}
            public void setupFinished() {}
            public void printMessage(String message) {}
            public void logExchange(boolean black, String cmd, String resp) {
                // Drops the leading numeric id and its space so the patterns match on the command
                // name: "12 play b pass" with reply "=12" becomes "play b pass =12".
                exchanges.add(cmd.replaceFirst("^\\d+ ", "") + " " + resp);
            }
            public void setBlackName(String name) {}
            public void setWhiteName(String name) {}
        });
        controller.startMatch(match);
        controller.run();

        int n = exchanges.size();
        assertTrue(exchanges.get(n - 1).startsWith("final_score ="), exchanges.get(n - 1));
        // The last entry is final_score, and entries n-2 and n-4 must both be pass plays of either
        // colour in any case; entry n-3, between them, is not checked.
        assertTrue(exchanges.get(n - 2).matches("(?i)play [bw] pass =\\d*"), exchanges.get(n - 2));
        assertTrue(exchanges.get(n - 4).matches("(?i)play [bw] pass =\\d*"), exchanges.get(n - 4));
        assertEquals(true, controller.isFinished());
    }
}
