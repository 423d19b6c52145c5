/*
 * Reuses the inherited analysis loop with the kata-analyze parser and command name, so the
 * inherited getCommand sends "kata-analyze interval 100".
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserKataAnalyze2;

public class PonderServiceKataAnalyze extends PonderServiceLzAnalyze {

	public PonderServiceKataAnalyze(PonderController ponderController) {
		super(ponderController);
	}

	@Override
	protected final LogParser<CandidateListFX, CandidateFX> createLogParser() {
		// Final, so subclasses keep this parser; the shared factory produces the FX candidate
		// types the observer displays.
		return new LogParserKataAnalyze2<>(CandidateFactoryFX.getInstance());
	}

	@Override
	final String getCommandName() {
		return "kata-analyze";
	}
}
