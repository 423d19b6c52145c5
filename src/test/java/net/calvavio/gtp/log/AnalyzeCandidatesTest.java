/*
 * Passes analysis output to a parser from LogParserFactory through logError, then reads the
 * candidates back from the log returned by takeLog. The tests cover lz-analyze ordering by visits,
 * two lz-analyze candidates tied on visits and win rate both being kept, and a kata-analyze pass
 * candidate.
 */
package net.calvavio.gtp.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Candidates read from analysis lines: the log keeps them sorted in a set.
 */
class AnalyzeCandidatesTest {

    @Test
    void lzAnalyzeLineGivesCandidatesByVisits() {
        LogParser<SimpleLog, SimpleCandidate> parser =
                LogParserFactory.createParser("lz-analyze", new SimpleLogFactory());
        parser.logError("info move Q16 visits 5 winrate 4500 prior 1000 lcb 4400 order 1 pv Q16 D4 "
                + "info move D4 visits 10 winrate 4780 prior 1234 lcb 4700 order 0 pv D4 Q16");
        List<SimpleCandidate> candidates = List.copyOf(parser.takeLog(true).getCandidates());
        assertEquals(2, candidates.size());
        // D4 comes first with 10 visits against Q16's 5, even though Q16 is listed first in the
        // line.
        assertEquals("D4", candidates.get(0).getNextMove());
        // lz-analyze gives the win rate in hundredths of a percent, so 4780 becomes 47.8.
        assertEquals(47.8f, candidates.get(0).getRate(), 0.001f);
        assertEquals(List.of("D4", "Q16"), candidates.get(0).getSequence());
        assertEquals("Q16", candidates.get(1).getNextMove());
    }

    @Test
    void candidatesWithEqualVisitsAndRateStayApart() {
        LogParser<SimpleLog, SimpleCandidate> parser =
                LogParserFactory.createParser("lz-analyze", new SimpleLogFactory());
        // two of Leela Zero's candidates at the same visits and win rate
        parser.logError("info move L9 visits 10 winrate 4934 prior 49 lcb 4526 order 14 pv L9 C3 "
                + "info move J9 visits 10 winrate 4934 prior 44 lcb 4526 order 15 pv J9 R3");
        // Both tied moves must stay in the set rather than one replacing the other, with J9
        // expected before L9.
        assertEquals(List.of("J9", "L9"), moves(parser.takeLog(true)));
    }

    @Test
    void passCandidateHasItsMove() {
        LogParser<SimpleLog, SimpleCandidate> parser =
                LogParserFactory.createParser("kata-analyze", new SimpleLogFactory());
        parser.logError("info move pass visits 40 utility 0.1 winrate 0.61 scoreMean 2.0 scoreStdev 3.0 "
                + "scoreLead 2.0 prior 0.9 lcb 0.6 order 0 pv pass info move A1 visits 3 utility -0.2 "
                + "winrate 0.40 scoreMean 1.0 scoreStdev 3.0 scoreLead 1.0 prior 0.1 lcb 0.3 order 1 pv A1");
        // Pass has 40 visits and A1 has 3, so pass leads; takeLog is called with false here,
        // unlike the lz-analyze cases.
        assertEquals(List.of("pass", "A1"), moves(parser.takeLog(false)));
    }

    private static List<String> moves(SimpleLog log) {
        return log.getCandidates().stream().map(Candidate::getNextMove).collect(Collectors.toList());
    }
}
