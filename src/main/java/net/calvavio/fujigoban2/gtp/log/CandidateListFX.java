/*
 * Log type holding CandidateFX entries, returned by CandidateFactoryFX.createLog.
 */
package net.calvavio.fujigoban2.gtp.log;

import net.calvavio.gtp.log.AbstractLog;

public final class CandidateListFX extends AbstractLog<CandidateFX> {}
