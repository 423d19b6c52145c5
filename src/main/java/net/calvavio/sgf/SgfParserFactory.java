/*
 * Creates an SgfParser for a given Sgf.
 */
package net.calvavio.sgf;

public interface SgfParserFactory {
	SgfParser createParser(Sgf sgf);
}
