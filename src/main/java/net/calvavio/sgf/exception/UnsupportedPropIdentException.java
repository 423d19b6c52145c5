package net.calvavio.sgf.exception;

/**
 * 未対応の{@linkplain net.calvavio.sgf.property.PropIdent プロパティ識別子}が
 * 見つかった場合に発生する例外。
 * 
 * @see net.calvavio.sgf.property.PropIdent PropIdent
 */
public class UnsupportedPropIdentException extends IllegalArgumentException {

    /**
     * This is an IllegalArgumentException, so it is unchecked and needs no throws clause. The
     * message is the unsupported identifier text.
     */
    private static final long serialVersionUID = -4324379748295902438L;
    
    /**
     * Constructor.
     * 
     * @param message サポートしていないプロパティ識別子
     */
    public UnsupportedPropIdentException(String message) {
        super(message);
    }

}
