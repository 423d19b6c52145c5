package net.calvavio.sgf.property;

/**
 * Has no members. Implementing it only tags a property class.
 */
public interface PropertyFlag {
	// marker interface
}
