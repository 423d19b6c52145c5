/*
 * Shows the SGF data of the controller's game collection as read-only text in a tab, with buttons
 * that copy it to the clipboard and paste it from the clipboard through the controller. updateText
 * rebuilds the text whenever the tab's selection changes. Once a parse has finished, it is also
 * rebuilt on each SGF event the inner listener receives. The listener's loaded flag keeps the area
 * empty between beforeOpenNewData and parseFinished.
 */
package net.calvavio.fujigoban2.components;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.property.PropertyEvent;

/**
 * Show SGF data as a text.
 */
public final class SourceTab extends Tab {

    /**
     * Loaded once when the class is initialised; each button gets its own ImageView of the shared
     * image.
     */
    private static final Image COPY_ICON = Resources.loadImage(
            "ic_content_copy_black_24dp.png");
    private static final Image PASTE_ICON = Resources.loadImage(
            "ic_content_paste_black_24dp.png");

    /**
     * Upper bound on the total characters of all strings shown; larger data shows an error message
     * instead.
     */
    private static final int MAX_TEXT_LENGTH = 100000;

    private final TextArea sourceArea;
    private final AbstractGobanController controller;

    public SourceTab(AbstractGobanController ctrl) {
        super();
        controller = ctrl;

        setText(Resources.getString("tab.source"));

        // An inner-class listener, so each event it receives reaches this tab's text area and
        // controller.
        controller.getSgf().addListener(new SourceListener());

        BorderPane pane = new BorderPane();

        sourceArea = new TextArea();
        sourceArea.setFont(Font.font("monospace"));
        sourceArea.setWrapText(true);
        // Not editable; new data comes in through the paste button, which hands the clipboard to
        // the controller.
        sourceArea.setEditable(false);
        pane.setCenter(sourceArea);

        HBox buttons = new HBox();
        buttons.setPadding(new Insets(4, 4, 4, 4));
        buttons.setAlignment(Pos.CENTER);
        final Button copy = new Button(Resources.getString("copy"), new ImageView(COPY_ICON));
        final Button paste = new Button(Resources.getString("paste"), new ImageView(PASTE_ICON));
        copy.setOnAction(event -> controller.copySgfToClipboard());
        paste.setOnAction(event -> controller.pasteSgfFromClipboard());
        buttons.getChildren().add(copy);
        buttons.getChildren().add(paste);
        pane.setBottom(buttons);

        setContent(pane);

        // Fires both when the tab is selected and when it is deselected, so the text is rebuilt in
        // both cases.
        setOnSelectionChanged(event -> updateText());

    }

    private void updateText() {
        // Returns early when the text area's visible property is false, leaving the old text in
        // place.
        if (!sourceArea.isVisible()) {
            // タブが非表示状態ならば何もしない
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // Each string is appended in list order with no separator.
        final List<String> list = controller.getSgf().getGameNames();
        int total = 0;
        for (final String each : list) {
            total += each.length();
            // The total includes the current string before it is appended. For example, three
            // strings of 40000 characters reach 120000 at the third, so the whole text is replaced
            // by the error message.
            if (total > MAX_TEXT_LENGTH) {
                // 上限の文字数を超える場合はテキストを表示しない
                sb.setLength(0);
                sb.append(Resources.getString("error.tooLargeData"));
                break;
            }
            sb.append(each);
        }
        sourceArea.setText(sb.toString());
    }

    /**
     * Keeps the text in step with SGF events; only the events overridden here refresh it.
     */
    final class SourceListener extends NoOpSgfListener {

        /**
         * False until parseFinished; while it is false, the other events leave the cleared area
         * alone.
         */
        private boolean loaded;

        @Override
        public void sgfInitialized() {
            if (loaded) {
                updateText();
            }
        }

        @Override
        public void beforeOpenNewData() {
            // Opening new data clears both the flag and the text, so nothing is shown until
            // parsing finishes.
            loaded = false;
            sourceArea.setText("");
        }

        @Override
        public void parseFinished() {
            // The flag is set before refreshing so that later events also refresh.
            loaded = true;
            updateText();
        }

        @Override
        public void gameChanged() {
            if (loaded) {
                updateText();
            }
        }

        @Override
        public void treeStructureChanged(final Node source) {
            if (loaded) {
                updateText();
            }
        }

        @Override
        public void sgfPropertyChanged(final PropertyEvent evt) {
            if (loaded) {
                updateText();
            }
        }

    }

}
