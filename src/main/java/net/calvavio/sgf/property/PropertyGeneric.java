/*
 * Carries any identifier together with simple-text values, plus an optional exception recorded
 * alongside them. Only the three-argument constructor is public, so outside code always supplies
 * an identifier, a value and an exception, which may be null. It reports no type and accepts
 * multiple values, each parsed with PropValueSimpleText.of.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueSimpleText;

public class PropertyGeneric extends Property<PropValueSimpleText> {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the public constructor and returned by getException; it stays null when null was
     * passed in.
     */
    private Exception exception;

    private PropertyGeneric(final String ident) {
        super(PropIdent.of(ident));
    }

    private PropertyGeneric(final String ident, final String value)
            throws IllegalPropValueException {
        super(PropIdent.of(ident), PropValueSimpleText.of(value));
    }

    /**
     * The value is parsed before the exception is stored, so an IllegalPropValueException from the
     * value leaves no object behind.
     */
    public PropertyGeneric(final String ident, final String value,
            final Exception exception) throws IllegalPropValueException {
        this(ident, value);
        this.exception = exception;
    }

    public final Exception getException() {
        return this.exception;
    }

    private void setException(final Exception exception) {
        this.exception = exception;
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    private static PropValueSimpleText toValue(final String s)
            throws IllegalPropValueException {
        return PropValueSimpleText.of(s);
    }

    /**
     * Returning true lets one instance hold several values under the same identifier.
     */
    @Override
    public final boolean isMultiValued() {
        return true;
    }

    @Override
    protected final PropValue parseValue(String s)
            throws IllegalPropValueException {
        return PropValueSimpleText.of(s);
    }

}
