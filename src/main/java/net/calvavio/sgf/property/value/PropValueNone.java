package net.calvavio.sgf.property.value;

import java.util.regex.Pattern;

/**
 * None type Value class.
 */
public final class PropValueNone extends PropValue {

    private static final long serialVersionUID = 1L;
    private static final Pattern pattern = Pattern.compile("^$");

    public PropValueNone() throws IllegalPropValueException {
        // The empty string is passed with stripping off, and the overridden validate skips the
        // pattern check entirely.
        super("", false);
    }

    /**
     * In the case of none type, this does not throw error,
     * therefore, validate method does nothing.
     */
    @Override
    public final void validate() {
        // nothing to do.
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }
}
