package net.calvavio.sgf;

/**
 * applyResult and refreshRoot repeat the base applyParseResult and refresh under other names. The
 * parser calls the base names.
 */
public class DefaultParseResultApplier extends ParseResultApplier {
	/**
	 * Its own reference to sgf, since the base class field is private.
	 */
	private final Sgf sgf;

	public DefaultParseResultApplier(Sgf sgf) {
		super(sgf);
		this.sgf = sgf;
	}

	public void refreshRoot() {
		sgf.ensureRootProperties();
	}

	/**
	 * Does following operations:
	 * - Log Exceptions which occured during parsing.
	 * - Sets charset.
	 * - Selects the next node and then the current node again.
	 * - Notifies that parsing has finished.
	 * @param data ParseContext
	 */
	public void applyResult(ParseContext data) {
		logResults(data);
		applyEncoding(data);
		swapCurrentWithNext();
		sgf.fireParseFinished();
	}

	private void logResults(ParseContext data) {
		for (ParseLogEntry log: data.getLogs()) {
			sgf.getExceptionHandler().log(log.getLevel(), log.getMessage(), log.getException());
		}
	}

	private void applyEncoding(ParseContext data) {
		if (data.getCharset() != null && !sgf.getCharset().equals(data.getCharset())) {
			sgf.setCharset(data.getCharset());
		}
	}

	// Selects the next node and then the current node again.
	private void swapCurrentWithNext() {
		Node next;
		Node cursor = sgf.getCurrentNode();
		if (cursor != null && (next = cursor.getNextNode()) != null) {
			sgf.setCurrentNode(next);
			sgf.setCurrentNode(cursor);
		}
	}

}
