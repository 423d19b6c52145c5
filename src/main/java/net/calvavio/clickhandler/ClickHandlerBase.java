package net.calvavio.clickhandler;

import net.calvavio.sgf.property.DefaultPropertyFactory;
import net.calvavio.sgf.property.PropertyFactory;

/**
 * Base class for ClickHandlers. Implements default {@link #isMove()} and
 * {@link #isSinglePoint()} functions which subclasses can override,
 * otherwise {@link #isMove()} and {@link #isSinglePoint()} will return
 * {@code false}.
 * 
 */
public abstract class ClickHandlerBase implements ClickHandler {
	/**
	 * The SGF property ident the handler creates through the shared default factory.
	 */
	protected abstract String getIdent();

	@Override
	public boolean isSinglePoint() {
		return false;
	}

	@Override
	public boolean isMove() {
		return false;
	}

	protected static PropertyFactory getPropertyFactory() {
		return DefaultPropertyFactory.getInstance();
	}
}
