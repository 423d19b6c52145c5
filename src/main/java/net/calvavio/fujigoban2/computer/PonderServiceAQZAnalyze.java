/*
 * Keeps the inherited command name and parser but sends the interval without the keyword, giving
 * "lz-analyze 100".
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.gtp.GtpCommand;

public class PonderServiceAQZAnalyze extends PonderServiceLzAnalyze {
	public PonderServiceAQZAnalyze(PonderController ctrl) {
		super(ctrl);
	}

	@Override
	protected GtpCommand getCommand() {
		return GtpCommand.parse(getCommandName() + " 100");
	}
}
