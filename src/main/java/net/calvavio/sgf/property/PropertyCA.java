/*
 * Root property CA names a character set as simple text. getCharset turns that name into a
 * Charset. validate rejects a missing value and any name Charset.forName cannot resolve.
 */
package net.calvavio.sgf.property;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueSimpleText;

/**
 * Tag2, root
 * SimpleText
 */
public final class PropertyCA extends AbstractPropertySimpleText implements PropertyTag2 {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("CA");

    public PropertyCA() {
        super(ident);
    }

    public PropertyCA(String s) throws IllegalPropValueException {
        super(ident, s);
    }

    public final Charset getCharset() {
        final PropValue v = getPropValue();
        if (v == null) {
            // With no value set this returns null, not the default charset.
            return null;
        }
        Charset charset;
        try {
            // All whitespace is removed before the lookup, so "UTF - 8" resolves as "UTF-8". Any
            // lookup failure falls back to the platform default charset and logs a warning instead
            // of throwing.
            charset = Charset.forName(v.getValue().replaceAll("\\s", ""));
        } catch (Exception e) {
            charset = Charset.defaultCharset();
            Logger.getLogger(getClass().getName()).warning("Illegal charset name: " + v.getValue());
        }
        return charset;
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.ROOT;
    }

    @Override
    public final void validate() throws IllegalPropertyException {
        super.validate();
        if (getPropValue() == null) {
            throw new IllegalPropertyException("PropValue is null.");
        }
        try {
            // Here the name is looked up exactly as stored, with no whitespace removed. Any lookup
            // exception becomes an IllegalPropertyException that quotes the name.
            Charset.forName(((PropValueSimpleText) getPropValue()).getValue());
        } catch (Exception e) {
            throw new IllegalPropertyException("Unknown charset: " + ((PropValueSimpleText) getPropValue()).getValue());
        }
    }


}
