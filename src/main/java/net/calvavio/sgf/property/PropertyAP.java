/*
 * Root property AP holds a pair of simple texts parsed from one string by
 * PropValueSimpleTextSimpleText. The text constructor and parseValue both build that pair type.
 * The private getters return the text of each half, or an empty string when no value is set or
 * that half is absent.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueSimpleTextSimpleText;

/**
 * Tag2 root
 * SimpleText:SimpleText
 */
public final class PropertyAP extends Property<PropValueSimpleTextSimpleText> implements PropertyTag2 {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("AP");

    public PropertyAP() {
        super(ident);
    }

    public PropertyAP(String text) throws IllegalPropValueException {
        // The static helper is evaluated before the super constructor runs. Text that does not
        // parse therefore throws IllegalPropValueException before the base class receives a value.
        super(ident, PropertyAP.newSimpleTextValue(text));
    }

    private String getFirstText() {
        if (getPropValue() == null) {
            return "";
        }
        if (((PropValueSimpleTextSimpleText) getPropValue()).getFirst() == null) {
            return "";
        }
        return ((PropValueSimpleTextSimpleText) getPropValue()).getFirst().getValue();
    }

    private String getSecondText() {
        if (getPropValue() == null) {
            return "";
        }
        if (((PropValueSimpleTextSimpleText) getPropValue()).getSecond() == null) {
            return "";
        }
        return ((PropValueSimpleTextSimpleText) getPropValue()).getSecond().getValue();
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.ROOT;
    }

    private static PropValueSimpleTextSimpleText newSimpleTextValue(String text) throws IllegalPropValueException {
        return new PropValueSimpleTextSimpleText(text);
    }

    @Override
    protected final PropValue parseValue(String value) throws IllegalPropValueException {
        // Overrides the base parse hook so that text for this identifier is read as a text pair
        // rather than a single text.
        return new PropValueSimpleTextSimpleText(value);
    }


}
