/*
 * Single shared factory handed to the log parser's base class, so that every candidate it builds
 * is a CandidateFX and every log a CandidateListFX.
 */
package net.calvavio.fujigoban2.gtp.log;

import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.gtp.log.LogFactory;

public final class CandidateFactoryFX implements LogFactory {

    private static final CandidateFactoryFX INSTANCE = new CandidateFactoryFX();

    public static CandidateFactoryFX getInstance() {
        return INSTANCE;
    }

    /**
     * Private constructor so INSTANCE is the only factory; callers reach it through getInstance.
     */
    private CandidateFactoryFX() {
    }

    private static CandidateListFX createCandidateList() {
        return new CandidateListFX();
    }

    private static CandidateFX createCandidateFX() {
        return new CandidateFX();
    }

    @Override
    public final Candidate createCandidate() {
        return new CandidateFX();
    }

    @Override
    public final Log createLog() {
        return new CandidateListFX();
    }
}
