/*
 * Reuses the whole lz-analyze review flow and changes only the parser, LogParserKataAnalyze2, and
 * the command name, so getCommand sends for example "kata-analyze interval 300" for three seconds.
 * Both overrides are final.
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserKataAnalyze2;

public class ReviewServiceKataAnalyze extends ReviewServiceLzAnalyze {
    public ReviewServiceKataAnalyze(ReviewController controller) {
        super(controller);
    }

    @Override
    protected final LogParser<CandidateListFX, CandidateFX> createLogParser() {
        return new LogParserKataAnalyze2<>(CandidateFactoryFX.getInstance());
    }

    @Override
    final String getAnalyzeCommandName() {
        return "kata-analyze";
    }
}
