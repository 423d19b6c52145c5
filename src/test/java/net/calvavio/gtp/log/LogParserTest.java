package net.calvavio.gtp.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LogParserTest {

    @Test
    void lzAnalyzeLineGivesCandidatesByVisits() {
        LogParser<SimpleLog, SimpleCandidate> parser =
                LogParserFactory.createParser("lz-analyze", new SimpleLogFactory());
        parser.logError("info move Q16 visits 5 winrate 4500 prior 1000 lcb 4400 order 1 pv Q16 D4 "
                + "info move D4 visits 10 winrate 4780 prior 1234 lcb 4700 order 0 pv D4 Q16");
        List<SimpleCandidate> candidates = List.copyOf(parser.takeLog(true).getCandidates());
        assertEquals(2, candidates.size());
        assertEquals("D4", candidates.get(0).getNextMove());
        assertEquals(47.8f, candidates.get(0).getRate(), 0.001f);
        assertEquals("Q16", candidates.get(1).getNextMove());
    }
}
