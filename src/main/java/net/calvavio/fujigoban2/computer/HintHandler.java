/*
 * Receives engine hint logs through a record builder, can be switched on or off, and exposes the
 * current game record.
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.gtp.GameRecordBuilder;
import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.sgf.Sgf;

public interface HintHandler<L extends Log<? extends Candidate>> {
	void setEnabled(boolean enable);

	void setLog(GameRecordBuilder<L> builder);

	Sgf getSgf();
}
