/*
 * Checks that a GTP reply line is split into its status sign, numeric id and payload, and that a
 * reply built from its parts prints back in the same form.
 */
package net.calvavio.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GtpResponseTest {

    @Test
    void parseReadsStatusIdAndVertex() {
        GtpResponse resp = GtpResponse.parse("=12 D4");
        assertTrue(resp.isSuccess());
        assertEquals(12, resp.getId());
        assertEquals("D4", resp.getVertex().toString());
        assertFalse(GtpResponse.parse("?3 illegal move").isSuccess());
    }

    @Test
    void createKeepsIdAndSuccess() {
        GtpResponse resp = GtpResponse.create(5, false, "illegal move");
        assertFalse(resp.isSuccess());
        // The failure sign and the id are joined with no space, so id 5 with success false gives
        // "?5" before the text.
        assertEquals("?5 illegal move", resp.toString());
    }
}
