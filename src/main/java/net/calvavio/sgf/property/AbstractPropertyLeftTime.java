package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.sgf.property.value.PropValueReal;
import net.calvavio.sgf.property.value.TimeSpan;

/**
 * 残り時間を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>引数なし</h2>
 * <pre>
 * new ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 * </pre>
 *
 * <h2>引数あり</h2>
 * <pre>
 * new  ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, String)
 * new  ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, double)
 * </pre>
 *
 */
public abstract class AbstractPropertyLeftTime extends AbstractPropertyReal implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyLeftTime(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent
     * @param str 残り時間の文字
     *
     * @throws IllegalPropertyException 入力が不正の場合に発生
     */
    public AbstractPropertyLeftTime(PropIdent ident, String str)
    throws IllegalPropertyException {
        super(ident, str);
    }

    /**
     * Constructor。
     *
     * @param ident PropIdent
     * @param leftTime 残り時間
     *
     * @throws IllegalPropertyException 入力が不正の場合に発生
     */
    public AbstractPropertyLeftTime(PropIdent ident, double leftTime)
    throws IllegalPropertyException {
        super(ident, leftTime);
    }

    @Override
    public final PropertyType getType() {
        // Left-time properties are classed as move properties.
        return PropertyType.MOVE;
    }

    /**
     * 残り時間の文字を取得
     *
     * @return 残り時間。未設定の場合は空文字。
     */
    protected final String formatTime() {
        // When no value is set this returns an empty string, never null.
        if (this.getPropValue() == null) return "";

        // The stored real is formatted through TimeSpan. The cast assumes the value is a
        // PropValueReal, which the AbstractPropertyReal constructors and parseValue produce.
        TimeSpan timeSpan = new TimeSpan(((PropValueReal) this.getPropValue()).getRealValue());
        return timeSpan.toString();
    }
}
