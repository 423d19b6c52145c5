/*
 * Variation-mark drawer for the print view that passes the controller and the markup drawer
 * unchanged to VariationMarkDrawer.
 */
package net.calvavio.fujigoban2.print;

import net.calvavio.fujigoban2.drawer.MarkupDrawer;
import net.calvavio.fujigoban2.drawer.VariationMarkDrawer;
import net.calvavio.fujigoban2.editor.LocalGobanController;

public final class PrintVariationDrawer extends VariationMarkDrawer {

	public PrintVariationDrawer(LocalGobanController context,
			MarkupDrawer drawer) {
		super(context, drawer);
	}
}
