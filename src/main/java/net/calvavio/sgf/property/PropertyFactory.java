/*
 * Declares how properties are built from an identifier string and a value string: as a typed
 * property, as a generic property, or as a generic property carrying a parse error.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.PropValue;

/**
 * PropertyFactory is the interface for creating properties.
 */
public interface PropertyFactory {
	Property<? extends PropValue> create(String propIdentStr, String propValueStr) throws IllegalPropertyException;

	PropertyGeneric createGeneric(String propIdentStr, String propValueStr);

	PropertyGeneric createWithError(String propIdentStr, String propValueStr, IllegalPropertyException e);
}
