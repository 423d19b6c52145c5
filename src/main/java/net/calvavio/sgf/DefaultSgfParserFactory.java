/*
 * Factory returning a new SgfParserImpl bound to the given Sgf on each call.
 */
package net.calvavio.sgf;

public final class DefaultSgfParserFactory implements SgfParserFactory {

	@Override
	public final SgfParser createParser(final Sgf sgf) {
		return new SgfParserImpl(sgf);
	}

}
