package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * ST is a root property whose value is a number from 0 to 3.
 */
public final class PropertyST extends AbstractPropertyNumber implements PropertyTag2 {
	private static final long serialVersionUID = 1L;
	private static final PropIdent stIdent = PropIdent.of("ST");


	/**
	 * Constructs an empty ST property.
	 */
	public PropertyST() {
		super(stIdent);
	}


	/**
	 * Creates a ST property with a property value.
	 */
	public PropertyST(int property) throws IllegalPropValueException {
		super(stIdent, property);
	}


	@Override
	public final PropertyType getType() {
		return PropertyType.ROOT;
	}


	/**
	 * The lower bound for the number base class. With getMaxValue it limits ST to 0 to 3, the two
	 * low bits.
	 */
	@Override
	final int getMinimum() {
		return 0;
	}


	@Override
	final int getMaximum() {
		return 3;
	}


	/**
	 * Tests bit 0 of the value. An empty property reports false instead of failing on a missing
	 * number.
	 */
	private boolean isBitOneSet() {
		if (getPropValue() != null && (getValue() & 1) == 1) {
			return true;
		}

		return false;
	}


	private boolean isBitTwoClear() {
		// 2進法で見たときに2ビット目が0になっている
		if (getPropValue() != null && (getValue() & 2) != 2) {
			return true;
		}

		return false;
	}
}
