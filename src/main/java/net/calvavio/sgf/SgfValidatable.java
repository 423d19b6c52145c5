/*
 * Declares validate, which may throw IllegalSgfException.
 */
package net.calvavio.sgf;

import net.calvavio.sgf.exception.IllegalSgfException;

public interface SgfValidatable {
	void validate() throws IllegalSgfException;
}
