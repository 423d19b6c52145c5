package net.calvavio.sgf;

public class ParseResultApplier {
	private final Sgf sgf;

	/**
	 * Does following operations:
	 * - Log Exceptions which occured during parsing.
	 * - Sets charset.
	 * - Selects the next node and then the current node again.
	 * - Notifies that parsing has finished.
	 * @param data ParseContext
	 */
	public void applyParseResult(ParseContext data) {
		// Logs and charset are applied before parseFinished fires, so listeners see the final
		// state.
		logResults(data);
		applyEncoding(data);
		swapCurrentWithNext();
		// The swap refills the game-info cache only when the root has a next node; a game of one
		// node would keep the empty cache ensureRootProperties left.
		sgf.refreshGameInfo();
		sgf.fireParseFinished();
	}

	public void refresh() {
		sgf.ensureRootProperties();
	}

	public ParseResultApplier(Sgf sgf) {
		this.sgf = sgf;
	}

	private void logResults(ParseContext data) {
		for (ParseLogEntry log: data.getLogs()) {
			sgf.getExceptionHandler().log(log.getLevel(), log.getMessage(), log.getException());
		}
	}

	private void applyEncoding(ParseContext data) {
		// The charset is only set by parseFile; string parses leave it null and skip this.
		if (data.getCharset() != null && !sgf.getCharset().equals(data.getCharset())) {
			sgf.setCharset(data.getCharset());
		}
	}

	// Selects the next node and then the current node again.
	private void swapCurrentWithNext() {
		Node next;
		Node cursor = sgf.getCurrentNode();
		// Does nothing when there is no current node or it has no next node.
		if (cursor != null && (next = cursor.getNextNode()) != null) {
			sgf.setCurrentNode(next);
			sgf.setCurrentNode(cursor);
		}
	}
}
