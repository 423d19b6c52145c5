/*
 * Holds the board size as a pair of numbers, width then height, with the identifier SZ.
 * Constructors store the pair first and then range-check each side. validate() repeats that check
 * on the stored value. toString writes the short form for square boards and the width:height form
 * otherwise.
 */
package net.calvavio.sgf.property;

import java.util.Locale;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueNumberNumber;

/**
 * SZ property is the board size of the game.
 */
public final class PropertySZ extends Property<PropValueNumberNumber> implements PropertyTag2 {
	private static final long serialVersionUID = 1L;
	private static final PropIdent szIdent = PropIdent.of("SZ");

	/**
	 * Bounds quoted in the error message; the check itself uses a lower bound of 1 and the upper
	 * bound passed in.
	 */
	private static final int minSize = 1;
	private static final int maxSize = 52;

	/**
	 * Constructs an empty SZ property.
	 */
	public PropertySZ() {
		super(szIdent);
	}


	/**
	 * Constructs a board which width and length are the same.
	 */
	public PropertySZ(int size) throws IllegalPropertyException {
		super(szIdent, new PropValueNumberNumber(size, size));

		// The value is stored before this check, so an out-of-range size such as 53 throws only
		// after the superclass constructor has run.
		checkRange(size, minSize, maxSize);
	}


	/**
	 * Constructs a property.
	 */
	private PropertySZ(int width, int height) throws IllegalPropertyException {
		super(szIdent, new PropValueNumberNumber(width, height));

		checkRange(width, minSize, maxSize);
		checkRange(height, minSize, maxSize);
	}


	private static void checkRange(int size, int minSize2, int maxSize2) throws IllegalPropertyException {
		// Accepts 1 through maxSize2, so 0 throws, 52 passes and 53 throws.
		if (size <= 0 || size > maxSize2) {
			throw new IllegalPropertyException(String.format(Locale.ENGLISH, "SZ[%d] is out of range: (%d-%d)", size,
															minSize, maxSize));
		}
	}


	@Override
	public final void validate() throws IllegalPropertyException {
		super.validate();

		// If super.validate() returns, an empty SZ still fails here, because a missing value reads
		// as width 0.
		checkRange(getWidth(), minSize, maxSize);
		checkRange(getHeight(), minSize, maxSize);
	}


	@Override
	public final PropertyType getType() {
		return PropertyType.ROOT;
	}


	/**
	 * Gets the width of the board.
	 */
	public final int getWidth() {
		PropValueNumberNumber pvnn = (PropValueNumberNumber) getPropValue();
		// A missing value reads as 0 rather than throwing, which lets toString and validate run on
		// an empty property.
		if (pvnn == null) return 0;

		return pvnn.getFirst().getIntValue();
	}


	/**
	 * Gets the height of the board.
	 */
	private int getHeight() {
		PropValueNumberNumber pvnn = (PropValueNumberNumber) getPropValue();
		if (pvnn == null) return 0;

		return pvnn.getSecond().getIntValue();
	}


	@Override
	protected final PropValue parseValue(String inputStr) throws IllegalPropValueException {
		return new PropValueNumberNumber(inputStr);
	}


	private static PropValueNumberNumber parseSize(String sizeStr) throws IllegalPropValueException {
		return new PropValueNumberNumber(sizeStr);
	}


	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(szIdent).append("[").append(getWidth());

		// Square boards print as SZ[19]; a 19 by 13 board prints as SZ[19:13]; an empty property
		// prints as SZ[0].
		if (getWidth() != getHeight()) {
			sb.append(":").append(getHeight());
		}

		sb.append("]");
		return sb.toString();
	}
}
