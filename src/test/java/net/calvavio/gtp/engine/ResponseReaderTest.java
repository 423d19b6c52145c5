/*
 * Feeds a ResponseReader from a shell process that prints a leftover analysis line and a blank
 * line before a real reply. takeResponse must skip the analysis line and return the reply with id
 * 8 and payload Q16.
 */
package net.calvavio.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.concurrent.Semaphore;

import net.calvavio.gtp.GtpResponse;

import org.junit.jupiter.api.Test;

class ResponseReaderTest {

    @Test
    void analysisLinesBeforeReplyAreDropped() throws Exception {
        // the tail of an lz-analyze stream, then the reply to the next command
        Process process = new ProcessBuilder("sh", "-c",
                "printf 'info move D4 visits 3 winrate 5000\\n\\n=8 Q16\\n\\n'; sleep 1").start();
        // The trailing sleep keeps the process, and so its output stream, open while the reply is
        // read.
        ResponseReader reader = new ResponseReader(process, new HashSet<>(), new Semaphore(1));
        reader.start();
        try {
            GtpResponse resp = reader.takeResponse();
            assertEquals(8, resp.getId());
            assertEquals("Q16", resp.getFirstLine());
        } finally {
            reader.stop();
            process.destroy();
        }
    }
}
