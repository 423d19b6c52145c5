/*
 * Markup drawer for the print board that adds no behaviour to MarkupDrawer.
 */
package net.calvavio.fujigoban2.print;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.drawer.MarkupDrawer;

public final class PrintMarkupDrawer extends MarkupDrawer {

	public PrintMarkupDrawer(Goban context) {
		super(context);
	}
}
