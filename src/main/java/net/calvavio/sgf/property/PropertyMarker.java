package net.calvavio.sgf.property;

/**
 * Marker interface implemented by game information properties.
 */
public interface PropertyMarker {
	// marker interface
}
