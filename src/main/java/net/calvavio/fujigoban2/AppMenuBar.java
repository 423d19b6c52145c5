/*
 * Declares a menu bar type that adds nothing to JavaFX's MenuBar.
 */
package net.calvavio.fujigoban2;

import javafx.scene.control.MenuBar;

public class AppMenuBar extends MenuBar {
	
}
