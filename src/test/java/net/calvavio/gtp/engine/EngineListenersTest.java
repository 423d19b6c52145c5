/*
 * Starts a GNU Go process, submits list_commands and, while that reply is still pending, adds and
 * removes a listener up to 2000 times. The reply must still arrive, successful, within ten
 * seconds. Ten runs give the timing more chances to collide, and each engine is reset in finally.
 */
package net.calvavio.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.calvavio.gtp.GtpData;

import org.junit.jupiter.api.Test;

/** A listener added or removed while a reply is read (a log viewer opening) loses no reply. */
class EngineListenersTest {

    @Test
    void repliesSurviveListenersComingAndGoing() throws Exception {
        assumeTrue(new File("/usr/games/gnugo").canExecute(), "no gnugo");
        for (int run = 0; run < 10; run++) {
            GtpLocalProcessEngine engine = new GtpLocalProcessEngine("/usr/games/gnugo", "--mode", "gtp");
            engine.start();
            try {
                Future<GtpData> reply = engine.submit("list_commands");
                // The loop stops as soon as the future completes, so the churn only overlaps the
                // time the reply is pending.
                for (int i = 0; i < 2000 && !reply.isDone(); i++) {
                    EngineListener l = new EmptyEngineListener();
                    engine.addListener(l);
                    engine.removeListener(l);
                }
                assertTrue(reply.get(10, TimeUnit.SECONDS).getResponse().isSuccess());
            } finally {
                engine.reset();
            }
        }
    }
}
