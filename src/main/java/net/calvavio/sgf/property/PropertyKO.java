/*
 * Holds a value-less property that, when played, tells the move editor to pass.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.MoveEditor;

public final class PropertyKO extends AbstractPropertyNone implements MoveApplier {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("KO");

    public PropertyKO() {
        super(IDENT);
    }

    /**
     * Ignores any stored state and simply calls editor.pass().
     */
    @Override
    public final void play(MoveEditor editor) {
        editor.pass();
    }

}
