/*
 * Base for output dialogs that let the user choose a coordinate labeling style. It fills a
 * subclass-supplied choice box with six localized style names and maps the selected index to a
 * CoordinatesStyle instance. It then calls the subclass hook so the new style can be applied. The
 * style stays null until the box first fires its action.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.util.Locale;

import javafx.scene.control.ChoiceBox;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.AlphaNumIncludesICoordinates;
import net.calvavio.coordinates.AlphabetCoordinates;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.IrohaCoordinates;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;

public abstract class AbstractOutputController {
    private CoordinatesStyle mStyle;

    protected void initCoordinates() {
        final String cs = "dialog.output.text.coordinates.";

        // The order of these names must match the indices in changeCoordinatesStyle: 0 none, 1
        // alphaNum, 2 alphaNumIncludesI, 3 kanji, 4 iroha, 5 alpha.
        final String[] elements = new String[]{Resources.getString(cs + "none"), Resources.getString(cs + "alphaNum"), Resources.getString(cs + "alphaNumIncludesI"), Resources.getString(cs + "kanji"), Resources.getString(cs + "iroha"), Resources.getString(cs + "alpha")};
        final int defaultCS = Settings.getCoordinatesStyle();

        ChoiceBox<String> cb;
        (cb = getCoordinatesStyleChoiceBox()).getItems()
            .addAll(elements);
        // The handler is registered before the default is selected, so the selection below fires
        // it and sets the initial style.
        cb.setOnAction(event -> {
            changeCoordinatesStyle();
            onCoordinatesStyleChanged();
        });
        cb.getSelectionModel()
            .select(defaultCS);
    }

    private void changeCoordinatesStyle() {
        // Index 0, or -1 when nothing is selected, falls through to the default and gives
        // NoneCoordinates.
        int selectedIndex;
        switch (selectedIndex = getCoordinatesStyleChoiceBox().getSelectionModel()
            .getSelectedIndex()) {
            case 1:
                mStyle = new AlphaNumCoordinates();
                return;
            case 2:
                mStyle = new AlphaNumIncludesICoordinates();
                return;
            case 3:
                mStyle = new KanjiCoordinates();
                return;
            case 4:
                mStyle = new IrohaCoordinates();
                return;
            case 5:
                mStyle = new AlphabetCoordinates();
                return;
            default:
                mStyle = new NoneCoordinates();
        }
    }

    abstract void onCoordinatesStyleChanged();

    abstract ChoiceBox<String> getCoordinatesStyleChoiceBox();

    /**
     * Null until the choice box has fired its action at least once.
     */
    protected CoordinatesStyle getCoordinatesStyle() {
        return mStyle;
    }

    /**
     * Compares only the language code of the JVM default locale, so any Japanese-language locale
     * counts, whatever its country.
     */
    protected boolean isLocaleJapanese() {
        return Locale.getDefault()
            .getLanguage()
            .equals("ja");
    }

}
