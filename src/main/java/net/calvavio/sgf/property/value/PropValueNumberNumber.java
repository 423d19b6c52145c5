/*
 * Holds a composed number:number value. The string constructor splits on the first unescaped colon
 * and parses each half with PropValueNumber.of, so "3:5" gives 3 and 5, while "4" gives 4 for both
 * halves.
 */
package net.calvavio.sgf.property.value;

public class PropValueNumberNumber extends PropValueComposed<PropValueNumber, PropValueNumber> {

    private static final long serialVersionUID = 1L;

    private PropValueNumberNumber(PropValueNumber first, PropValueNumber second) throws IllegalPropValueException {
        super(first, second);
    }

    public PropValueNumberNumber(String inputStr) throws IllegalPropValueException {
        this(PropValueNumber.of(PropValueComposed.split(inputStr)[0]),
             PropValueNumber.of(PropValueComposed.split(inputStr)[1])
        );
    }

    public PropValueNumberNumber(int i1, int i2) throws IllegalPropValueException {
        this(PropValueNumber.of(i1), PropValueNumber.of(i2));
    }
}
