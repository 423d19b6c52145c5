/*
 * Extends the inherited settings menu with a program item that opens EngineManager's program
 * editor. It also returns the inherited controller cast to ComputerGobanController, which the
 * constructor is given.
 */
package net.calvavio.fujigoban2.computer;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.GobanMenuBar;
import net.calvavio.fujigoban2.editor.LocalGobanController;

public class ComputerGobanMenuBar extends GobanMenuBar {

    public ComputerGobanMenuBar(ComputerGobanController ctrl) {
        super(ctrl);
    }

    private ComputerGobanController getGobanController() {
        return (ComputerGobanController) super.getController();
    }

    @Override
    protected final Menu createSettingsMenu() {
        Menu m = super.createSettingsMenu();
        MenuItem programaticNamesMenuItem;
        (programaticNamesMenuItem = new MenuItem(Resources.getString("menu.program"))).setOnAction(event -> {
            EngineManager.getInstance();
            EngineManager.editPrograms();
        });
        // The program item is added after all inherited settings items.
        m.getItems().add(programaticNamesMenuItem);
        return m;
    }

    /**
     * The cast fails with ClassCastException if the base controller is not a
     * ComputerGobanController.
     */
    @Override
    protected final LocalGobanController getController() {
        ComputerGobanMenuBar bar = this;
        return (ComputerGobanController) super.getController();
    }
}
