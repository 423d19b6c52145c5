package net.calvavio.sgf.property;

/**
 * PropertyType expresses the type of the property.
 */
public enum PropertyType {
	/**
	 * MOVE property is the type of move properties.
	 */
	MOVE,
	/**
	 * SETUP property can only be applied to Node object.
	 */
	SETUP,
	/**
	 * ROOT property can only be applied to the root (or first) Node of the
	 * game tree.
	 */
	ROOT,
	/**
	 * GAME_INFO property can only be applied to Node object.
	 */
	GAME_INFO,
	/**
	 * NO_TYPE property has no particular type.
	 */
	NO_TYPE,
	/**
	 * Properties which are marked as INHERIT type inherits the attribute from
	 * the parent node.
	 */
	INHERIT;


	private static PropertyType[] copyValues() {
		return values().clone();
	}


	/**
	 * The name must match a constant exactly, e.g. "ROOT". Enum.valueOf throws
	 * IllegalArgumentException for an unknown name and NullPointerException for null.
	 */
	private static PropertyType fromName(String typeName) {
		return Enum.valueOf(PropertyType.class, typeName);
	}
}
