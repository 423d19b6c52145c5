/*
 * Holds one SGF property: an identifier and an ordered list of values, with each subclass
 * supplying how a single value is parsed, the property type, and whether several values or none
 * are allowed. Text comes in through parseValues, addValue, setStringValue or setValueFromText,
 * each turning a string into a value with parseValue; getValueString and toString write the values
 * back out. The single-value constructor, setPropValue and addValue skip a null value instead of
 * storing it. validate checks the identifier, then the single-value rule, then each value in turn.
 */
package net.calvavio.sgf.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.calvavio.sgf.SgfValidatable;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;

/**
 * SGFのプロパティ(PropIdentと1つ以上のPropValue)を表す抽象クラス。
 *
 * @param <T> PropValueの型
 */
public abstract class Property<T extends PropValue> implements Serializable, Iterable<T>, SgfValidatable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final PropIdent ident;

    private ArrayList<T> values = new ArrayList<>();

    public Property(PropIdent ident) {
        this.ident = ident;
    }

    public Property(PropIdent ident, T value) {
        this(ident);
        if (value != null) {
            this.values.add(value);
        }
    }

    public Property(PropIdent ident, Set<? extends T> values) {
        this(ident);
        this.values.addAll(values);
    }

    /** PropValueの文字列(エスケープ済み、括弧なし)から値を生成する。 */
    protected abstract PropValue parseValue(String input) throws IllegalPropValueException;

    public abstract PropertyType getType();

    public boolean isMultiValued() {
        return false;
    }

    /** 値なし(例: DD[])を許すかどうか。 */
    public boolean isEmptyAllowed() {
        return false;
    }

    @Override
    public void validate() throws IllegalPropertyException {
        this.ident.validate();
        // Only the count is enforced here; a single-valued property holding two values fails
        // before any value is checked.
        if (this.values.size() > 1 && !this.isMultiValued()) {
            throw new IllegalPropertyException(this.getIdent() + " has more than one value.");
        }
        for (T value : this.values) {
            value.validate();
        }
    }

    /** 表示用の文字列。 */
    public String getText() {
        return this.getValueString();
    }

    public final String getIdent() {
        return this.ident.toString();
    }

    public final T getPropValue() {
        return this.values.isEmpty() ? null : this.values.get(0);
    }

    public final void setPropValue(T value) {
        // Clearing first makes this a replacement even for a multi-valued property; a null
        // argument leaves the property empty.
        this.values.clear();
        if (value != null) {
            this.values.add(value);
        }
    }

    public final int size() {
        return this.values.size();
    }

    public final int getValueCount() {
        return this.values.size();
    }

    public final boolean isEmpty() {
        return this.values.isEmpty();
    }

    @Override
    public final Iterator<T> iterator() {
        return this.values.iterator();
    }

    /** 値の文字列(エスケープ済み、括弧なし)。複数の値は "][" で区切る。 */
    public final String getValueString() {
        StringBuilder sb = new StringBuilder();
        for (T value : this.values) {
            // The separator goes before every value except the first, so values a and b give a][b,
            // the same form parseValues splits.
            if (sb.length() > 0) {
                sb.append("][");
            }
            sb.append(value.getEscapedValue());
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private T parse(String input) throws IllegalPropValueException {
        return (T) this.parseValue(input);
    }

    /** 値を1つ(または "][" で区切った複数)読み込んで追加する。 */
    public final Property<T> parseValues(String input) throws IllegalPropValueException {
        // The lookbehind leaves a bracket pair preceded by a backslash unsplit, so a\][b stays one
        // value; the limit of -1 keeps trailing empty strings, so input ending in ][ hands an
        // empty last string to parseValue.
        for (String text : input.split("(?<!\\\\)\\]\\[", -1)) {
            this.addValue(text);
        }
        return this;
    }

    public final Property<T> addValue(String input) throws IllegalPropValueException {
        return this.addValue(this.parse(input));
    }

    public final Property<T> addValue(T value) {
        if (value != null) {
            this.values.add(value);
        }
        return this;
    }

    public final boolean removeValue(T value) {
        return this.values.remove(value);
    }

    public final void clearValues() {
        this.values.clear();
    }

    /** 値を1つに置き換える。 */
    public Property<T> setStringValue(String input) throws IllegalPropValueException {
        this.setPropValue(this.parse(input));
        return this;
    }

    /** 値を設定する。複数値のプロパティでは追加する。 */
    public final void setValue(T value) {
        // A single-valued property drops its old value first; a multi-valued one keeps its values
        // and appends, so calling this twice leaves two values.
        if (!this.isMultiValued()) {
            this.values.clear();
        }
        this.addValue(value);
    }

    public final void setValueQuietly(T value) {
        this.setValue(value);
    }

    public final void setValueFromText(String input) throws IllegalPropValueException {
        this.setValue(this.parse(input));
    }

    public final void resetValue() {
        this.values.clear();
    }

    /** 値を変えると併せてクリアすべき、連動するプロパティ。 */
    public boolean hasLinkedProperty() {
        return this.getLinkedProperty() != null;
    }

    public Property<?> getLinkedProperty() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public Property<T> copy() {
        try {
            final Property<T> copy = (Property<T>) super.clone();
            // Object.clone copies fields shallowly, so the copy gets its own list to add to or
            // clear, while the value objects in it stay shared with the original.
            copy.values = new ArrayList<>(this.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Property implements Cloneable, so Object.clone does not throw here.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(this.getIdent());
        // A property with no values prints as its identifier followed by []; otherwise each
        // value's toString output is appended with no separator added.
        if (this.values.isEmpty()) {
            sb.append("[]");
        }
        for (T value : this.values) {
            sb.append(value.toString());
        }
        return sb.toString();
    }
}
