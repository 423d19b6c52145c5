/*
 * Reads engine analysis stored in an SGF node's comment and turns its lines into CandidateListFX
 * logs of CandidateFX entries.
 */
package net.calvavio.fujigoban2.gtp.log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.calvavio.gtp.log.AbstractLogParser;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.PropertyC;

/**
 * CandidateListFX LogParser.
 */
public class LogParserFX extends AbstractLogParser<CandidateListFX, CandidateFX> implements LogParser<CandidateListFX, CandidateFX> {

    public LogParserFX() {
        super(CandidateFactoryFX.getInstance());
    }

    /**
     * Parses PropertyC.
     * 
     * @param node
     *            the current Node.
     * @return the created Log.
     */
    public final List<CandidateListFX> parseNode(Node node) {

        // Returns null, not an empty list, when there is no node or no C property.
        if (node == null || !node.hasProperty("C")) {
            return null;
        }

        // A node without a B property passes true as the black flag to parseLog.
        boolean black = !node.hasProperty("B");
        PropertyC propertyC;
        if ((propertyC = (PropertyC) node.getProperty("C")) == null) {
            return Collections.emptyList();
        }
        // Each newline-separated line of the comment becomes one input line for parseLog.
        List<String> lines = Arrays.asList(propertyC.getValueString().split("\n"));

        return parseLog(lines, black);
    }

}
