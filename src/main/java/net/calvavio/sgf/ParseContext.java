/*
 * Holds what a parse produces besides the tree: log entries in the order they were added, and the
 * charset a file was read with. SgfParserImpl fills it, and ParseResultApplier reads both when
 * parsing ends; the charset stays null for string input.
 */
package net.calvavio.sgf;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ParseContext {
	private final Collection collection;
	private final List<ParseLogEntry> logs;
	private Charset charset;

	public ParseContext(Collection collection) {
		this.collection = collection;
		this.logs = new ArrayList<>();
	}

	@SuppressWarnings("unused")
	private Collection getCollection() {
		return collection;
	}

	public final List<ParseLogEntry> getLogs() {
		return logs;
	}

	public final void addLog(ParseLogEntry log) {
		logs.add(log);
	}

	public final Charset getCharset() {
		return charset;
	}

	public final void setCharset(Charset charset) {
		this.charset = charset;
	}
}
