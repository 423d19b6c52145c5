/*
 * Supplies a navigator over a given sgf, and a new cached model manager on each getModelManager
 * call.
 */
package net.calvavio.board;

import net.calvavio.sgf.Sgf;

public abstract class BoardFactory implements BoardComponentFactory {

    @Override
    public final NodeNavigator createNavigator(final Sgf sgf) {
        return new SgfNavigator(sgf);
    }

    @Override
    public final GobanModelManager getModelManager() {
        return new CachedGobanModelManager();
    }
}
