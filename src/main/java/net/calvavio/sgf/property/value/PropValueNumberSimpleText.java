/*
 * Holds a composed number:simple-text value. The string constructor splits on the first unescaped
 * colon, always builds a new PropValueNumber from the first half, and passes the second half to
 * PropValueSimpleText.of. Input without a colon, like "5", is used for both halves.
 */
package net.calvavio.sgf.property.value;

public class PropValueNumberSimpleText extends PropValueComposed<PropValueNumber, PropValueSimpleText> {

    private static final long serialVersionUID = 1L;

    private PropValueNumberSimpleText(PropValueNumber n, PropValueSimpleText t) throws IllegalPropValueException {
        super(n, t);
    }

    public PropValueNumberSimpleText(String inputStr) throws IllegalPropValueException {
        this(
                new PropValueNumber(PropValueComposed.split(inputStr)[0]),
                PropValueSimpleText.of(PropValueComposed.split(inputStr)[1])
        );
    }
}
