/*
 * Stores a figure setting whose single value pairs a number holding bit flags with a diagram name;
 * the private accessors decode and rewrite that pair. getFlags reads the raw number, and
 * getEffectiveFlags replaces it with the class-wide defaultFlags whenever the IGNORE_FLAGS bit is
 * set. The is...Shown queries read effective flags, while the setters edit the stored flags
 * through storeFlags and clearFlags, which rebuild the whole "number:text" value so the name
 * survives. The default flags live in one static field shared by every instance.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueNumberSimpleText;

public final class PropertyFG extends Property<PropValueNumberSimpleText> {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("FG");

    public static final int COORDINATES_OFF = 0x01;

    public static final int DIAGRAM_NAME_OFF = 0x02;

    public static final int LIST_UNSHOWN_MOVES_OFF = 0x04;

    /**
     * The two higher flags sit at 0x100 and 0x200, leaving the bits from 0x08 to 0x80 unused, so
     * ALL_FLAGS works out to 0x307.
     */
    public static final int REMOVE_CAPTURED_STONES_OFF = 0x100;

    public static final int HOSHI_DOTS_OFF = 0x200;

    public static final int IGNORE_FLAGS = 0x8000;

    public static final int ALL_FLAGS = COORDINATES_OFF | DIAGRAM_NAME_OFF
            | LIST_UNSHOWN_MOVES_OFF | REMOVE_CAPTURED_STONES_OFF
            | HOSHI_DOTS_OFF;

    /**
     * Shared by every instance and read only when a stored value carries IGNORE_FLAGS; it starts
     * at 0, so every is...Shown query then returns true.
     */
    private static int defaultFlags = 0;

    public PropertyFG() {
        super(IDENT);
    }

    private PropertyFG(final String inputStr) throws IllegalPropValueException {
        super(IDENT, new PropValueNumberSimpleText(inputStr));
    }

    private static int getDefaultFlags() {
        return defaultFlags;
    }

    private static void setDefaultFlags(final int flags) {
        defaultFlags = flags;
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    private static PropValueNumberSimpleText toValue(final String s)
            throws IllegalPropValueException {
        return new PropValueNumberSimpleText(s);
    }

    /**
     * With no value present the result is 0; otherwise it is the number half of the pair,
     * IGNORE_FLAGS included.
     */
    private int getFlags() {
        int flag = 0;
        if (this.getPropValue() != null) {
            flag = ((PropValueNumberSimpleText) this.getPropValue()).getFirst()
                    .getIntValue();
        }
        return flag;
    }

    /**
     * For example, a stored 0x8001 has the ignore bit set, so the result is defaultFlags (0 by
     * default) and the 0x01 bit is disregarded.
     */
    private int getEffectiveFlags() {
        int flag = this.getFlags();
        if ((flag & IGNORE_FLAGS) == IGNORE_FLAGS) {
            flag = defaultFlags;
        }
        return flag;
    }

    /**
     * Replaces the whole value with "flag:name", keeping the current diagram name, or using an
     * empty name when no value exists yet; for example, flag 5 with the name "Opening" becomes
     * "5:Opening". If parsing fails, the stack trace is printed and the old value is left in
     * place.
     */
    private void storeFlags(final int flag) {
        try {
            this.setPropValue(toValue(flag + ":"
                    + (this.getPropValue() != null ? ((PropValueNumberSimpleText) this
                            .getPropValue()).getSecond().getValue() : "")));
        } catch (final IllegalPropValueException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mask from every known bit minus i and ANDs it with the stored flags. For i = 0x01
     * the mask is 0x8307 ^ 0x01 = 0x8306, so stored 0x105 becomes 0x104. Any bit outside ALL_FLAGS
     * | IGNORE_FLAGS is also dropped.
     */
    private void clearFlags(final int i) {
        final int mask = (ALL_FLAGS | IGNORE_FLAGS) ^ i;
        storeFlags(this.getFlags() & mask);
    }

    /**
     * Returns the text half of the pair, or the empty string when no value exists.
     */
    private String getDiagramName() {
        return this.getPropValue() != null ? ((PropValueNumberSimpleText) this.getPropValue())
                .getSecond().getValue() : "";
    }

    /**
     * Returns true unless the bit is set in the effective flags, so a value with IGNORE_FLAGS set
     * is judged by defaultFlags instead.
     */
    private boolean isCoordinatesShown() {
        return (this.getEffectiveFlags() & COORDINATES_OFF) != COORDINATES_OFF;
    }

    private void setCoordinatesOff(final boolean off) {
        if (off) {
            this.clearFlags(COORDINATES_OFF);
        }
        else {
            this.storeFlags(this.getFlags() | COORDINATES_OFF);
        }
    }

    private boolean isDiagramNameShown() {
        return (this.getEffectiveFlags() & DIAGRAM_NAME_OFF) != DIAGRAM_NAME_OFF;
    }

    private void setDiagramNameOff(final boolean off) {
        if (off) {
            this.clearFlags(DIAGRAM_NAME_OFF);
        }
        else {
            this.storeFlags(this.getFlags() | DIAGRAM_NAME_OFF);
        }
    }

    private boolean isUnshownMovesListed() {
        return (this.getEffectiveFlags() & LIST_UNSHOWN_MOVES_OFF) != LIST_UNSHOWN_MOVES_OFF;
    }

    private void setListUnshownMovesOff(final boolean off) {
        if (off) {
            this.clearFlags(LIST_UNSHOWN_MOVES_OFF);
        }
        else {
            this.storeFlags(this.getFlags() | LIST_UNSHOWN_MOVES_OFF);
        }
    }

    private boolean isCapturedStonesShown() {
        return (this.getEffectiveFlags() & REMOVE_CAPTURED_STONES_OFF) != REMOVE_CAPTURED_STONES_OFF;
    }

    private void setRemoveCapturedStonesOff(final boolean off) {
        if (off) {
            this.clearFlags(REMOVE_CAPTURED_STONES_OFF);
        }
        else {
            this.storeFlags(this.getFlags() | REMOVE_CAPTURED_STONES_OFF);
        }
    }

    private boolean isHoshiDotsShown() {
        return (this.getEffectiveFlags() & HOSHI_DOTS_OFF) != HOSHI_DOTS_OFF;
    }

    private void setHoshiDotsOff(final boolean off) {
        if (off) {
            this.clearFlags(HOSHI_DOTS_OFF);
        }
        else {
            this.storeFlags(this.getFlags() | HOSHI_DOTS_OFF);
        }
    }

    /**
     * Reads the raw flags rather than the effective ones, because the effective flags would have
     * already replaced the ignore bit.
     */
    private boolean isIgnoreFlags() {
        return (this.getFlags() & IGNORE_FLAGS) == IGNORE_FLAGS;
    }

    private void setIgnoreFlags(final boolean on) {
        if (on) {
            this.storeFlags(this.getFlags() | IGNORE_FLAGS);
        }
        else {
            this.clearFlags(IGNORE_FLAGS);
        }
    }

    /**
     * Parses the raw text into the number-and-text pair; an IllegalPropValueException from that
     * parse is passed on to the caller.
     */
    @Override
    protected final PropValue parseValue(String s)
            throws IllegalPropValueException {
        return toValue(s);
    }

}
