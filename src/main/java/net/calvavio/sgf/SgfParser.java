/*
 * Parses SGF from a string or a file with optional follow-up Runnables, and exposes the
 * ParseResultApplier used when parsing ends.
 */
package net.calvavio.sgf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Parser of SGF data(interface)
 */
public interface SgfParser {
	void parse(String input);
	void parse(String input, Runnable action);
	void parse(String input, List<Runnable> actions);
	void parseFile(File file, Charset charset, boolean detect) throws IOException;
	void parseFile(File file, Charset charset, boolean detect, List<Runnable> postAction) throws IOException;

	ParseResultApplier getListener();
	void setListener(ParseResultApplier listener);
}
