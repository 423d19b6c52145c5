/*
 * Property identifier backed by a string of one or more uppercase ASCII letters. Instances come
 * only from of(), which reuses cached instances from a static map and builds and validates new
 * ones on a miss. Equality and hashing use the string alone, while ordering goes through a static
 * comparator taken from PropIdentComparator when the class loads.
 */
package net.calvavio.sgf.property;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.SgfValidatable;

/**
 * プロパティ識別文字を表すクラス。
 *
 */
public final class PropIdent implements Serializable, Comparable, SgfValidatable {

    private static final long serialVersionUID = 1L;

    /**
     * 入力値がSGFの識別値に従っているか判定する
     */
    private static final Pattern IDENT_PATTERN = Pattern.compile("^[A-Z]+$");

    /** 識別文字の比較子。 */
    private static Comparator<String> comparator;
    static {
        // A null comparator here throws during class initialization, so no PropIdent can be
        // created without one.
        PropIdentComparator identComparator = PropIdentComparator.getInstance();
        if (identComparator == null) {
            throw new IllegalArgumentException("null");
        }
        comparator = identComparator;
    }

    /**
     * 比較子を設定。
     * デフォルトは{@link net.calvavio.sgf.property.PropIdentComparator}をセットする。
     *
     * @param newComparator 比較子
     */
    private static void setComparator(Comparator<String> newComparator) {
        if (newComparator == null) {
            throw new IllegalArgumentException("null");
        }
        comparator = newComparator;
    }

    /**
     * プロパティ識別用インタンスを取得する。
     *
     * <p>識別文字はキャッシュされ、一度取得された識別文字は
     * キャッシュから取得する。</p>
     *
     * @param inputStr プロパティ識別文字
     *
     * @return PropIdent
     *
     * @throws net.calvavio.sgf.property.IllegalPropIdentException 文字が不正の場合に発生
     */
    public static PropIdent of(String inputStr)
    throws IllegalPropIdentException
    {
        // The null check comes before the cache lookup because HashMap accepts a null key.
        if (inputStr == null) {
            throw new IllegalPropIdentException("null");
        }

        PropIdent ident;
        // Calling of("B") twice returns the same instance. Input such as "b" throws inside the
        // constructor before put, so invalid strings are never cached.
        if (identCache.containsKey(inputStr)) {
            ident = identCache.get(inputStr);
        } else {
            ident = new PropIdent(inputStr);
            identCache.put(inputStr, ident);
        }
        return ident;
    }
    private static final Map<String, PropIdent> identCache = new HashMap<>();

    private final String value;

    /**
     * private constructor.
     *
     * @param inputStr プロパティ識別文字
     *
     * @throws net.calvavio.sgf.property.IllegalPropIdentException 入力文字が不正の場合に発生
     */
    private PropIdent(String inputStr) throws IllegalPropIdentException {
        this.value = inputStr;
        // Validation runs only after value is assigned, because validate reads that field.
        this.validate();
    }

    @Override
    public final void validate() throws IllegalPropIdentException {
        // The pattern is anchored at both ends, so find succeeds only if the whole string matches.
        // "AB" passes, while "Ab" and "" fail.
        Matcher matcher = IDENT_PATTERN.matcher(this.value);
        if (!matcher.find()) {
            throw new IllegalPropIdentException(this.value);
        }
    }

    /**
     * このインタンスと引数で指定したプロパティ識別文字を比較する。
     *
     * @param comparedIdent プロパティ識別文字オブジェクト
     *
     * @return このインタンスと引数で指定したプロパティ識別
     *            (comparedIdent)を比較子で比較した結果
     */
    public final int compareWith(PropIdent comparedIdent) {
        // The other identifier's string is read through toString, which returns its value.
        return comparator.compare(this.value, comparedIdent.toString());
    }

    @Override
    public final int hashCode() {
        if (this.value == null) {
            return 0;
        } else {
            return this.value.hashCode();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PropIdent other = (PropIdent) obj;
        if (this.value == null) {
            if (other.value == null)
                return true;
            return false;
        }
        return this.value.equals(other.value);
    }

    @Override
    public final String toString() {
        return this.value;
    }

    /**
     * Accepts Object because Comparable is used raw here. Any argument that is not a PropIdent
     * throws ClassCastException.
     */
    @Override
    public final int compareTo(Object o) {
        return this.compareWith((PropIdent) o);
    }
}
