/*
 * Builds the JavaFX menu bar for a go board editor window and routes every menu action to a
 * LocalGobanController. The constructor assembles File, Edit, Traverse, View, Settings and Help
 * menus, and the create* helpers build matching menus that buildMenus assembles in the same order.
 * Many items have their disable property bound to the controller's playing flag through
 * bindDisable, so they grey out together while that flag is true. The bar registers itself as a
 * listener on the shared RecentFiles instance, and onChanged rebuilds the lettered recent-files
 * submenu whenever it runs. View and settings items bind bidirectionally to ViewSettings
 * properties or read Settings values, so their check marks follow changes made elsewhere.
 */
package net.calvavio.fujigoban2.editor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCombination;
import javafx.scene.paint.Color;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.AlphaNumIncludesICoordinates;
import net.calvavio.coordinates.AlphabetCoordinates;
import net.calvavio.coordinates.IrohaCoordinates;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.fujigoban2.AppMenuBar;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.fujigoban2.components.ColorSettingDialog;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.util.RecentFile;
import net.calvavio.util.RecentFiles;
import net.calvavio.util.RecentFilesListener;

/**
 * Acts as its own RecentFilesListener, so the recent-files submenu it owns is rebuilt whenever the
 * shared list calls onChanged.
 */
public class GobanMenuBar extends AppMenuBar implements RecentFilesListener {

    /**
     * Sizes offered in the board size menu, in menu order. A size's index here is also the index
     * of its radio item in createBoardSizeMenu, and index 0 (19) is the fallback selection when
     * the controller reports a size not in this list. Arrays.asList returns a fixed-size list, so
     * add or remove calls on it throw UnsupportedOperationException.
     */
    public static final List<Integer> BOARD_SIZES = Arrays.asList(19, 15, 13, 9, 7, 6, 5, 4);

    /**
     * Equals the 26 letters A to Z that onChanged uses as mnemonics, so each entry the list can
     * hold at this capacity gets its own letter.
     */
    private static final int RECENT_FILES_CAPACITY = 26;
    /**
     * Receives every action handler's call; its playing value drives bindDisable and its count
     * mode is bound to the territory check item.
     */
    private final LocalGobanController controller;
    /**
     * Replaced by createRecentFilesMenu and refilled in place by onChanged; it must be assigned
     * before onChanged runs, because onChanged writes straight into its items.
     */
    private Menu recentFilesMenu;

    /**
     * Builds all six menus and adds them to the bar. File, Edit, Traverse and Help are built
     * inline here, and View and Settings come from the helper methods. The controller field is
     * assigned first because bindDisable reads it through getController, and the first bindDisable
     * call comes a few lines later.
     */
    public GobanMenuBar(LocalGobanController controller) {
        this.controller = controller;

        Menu menuFile = new Menu(Resources.getString("menu.file"));
        MenuItem newBoard = new MenuItem(Resources.getString("menu.newBoard"), Resources.loadImageView("ic_add_black_24dp.png"));
        // Shortcut resolves to Ctrl or Command depending on the platform, so one accelerator
        // string covers both.
        newBoard.setAccelerator(KeyCombination.keyCombination("Shortcut+N"));
        newBoard.setOnAction(event -> controller.newBoard(true));
        menuFile.getItems().add(newBoard);
        // Disabled while the controller's playing value is true. Save, save as, the output
        // submenu, print and close below are never passed to bindDisable, so they stay usable
        // then.
        bindDisable(newBoard);

        MenuItem open = new MenuItem(Resources.getString("menu.open"), Resources.loadImageView("ic_folder_open_black_24dp.png"));
        open.setAccelerator(KeyCombination.keyCombination("Shortcut+O"));
        open.setOnAction(event -> controller.open());
        menuFile.getItems().add(open);
        bindDisable(open);

        MenuItem save = new MenuItem(Resources.getString("menu.save"), Resources.loadImageView("ic_save_black_24dp.png"));
        save.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
        save.setOnAction(event -> controller.save());
        menuFile.getItems().add(save);

        MenuItem saveAs = new MenuItem(Resources.getString("menu.saveAs"));
        saveAs.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+S"));
        saveAs.setOnAction(event -> controller.saveAs());
        menuFile.getItems().add(saveAs);

        MenuItem setCharset = new MenuItem(Resources.getString("menu.charset"));
        setCharset.setOnAction(event -> controller.changeCharset());
        menuFile.getItems().add(setCharset);
        bindDisable(setCharset);

        MenuItem openUrl = new MenuItem(Resources.getString("menu.openUrl"));
        openUrl.setAccelerator(KeyCombination.keyCombination("Shortcut+U"));
        openUrl.setOnAction(event -> controller.openUrlDialog());
        menuFile.getItems().add(openUrl);
        bindDisable(openUrl);

        menuFile.getItems().add(new SeparatorMenuItem());

        // The capacity is set before the saved entries from Settings are added, and this bar is
        // registered as a listener so that later changes to the shared list rebuild its submenu.
        RecentFiles recentFiles = RecentFiles.getInstance();
        recentFiles.setCapacity(RECENT_FILES_CAPACITY);
        recentFiles.addListener(this);
        recentFiles.addFiles(Settings.getRecentFiles());

        recentFilesMenu = new Menu(Resources.getString("menu.recentFiles"), Resources.loadImageView("ic_history_black_24dp.png"));
        // onChanged writes into recentFilesMenu, so this explicit call can only come after the
        // field is assigned on the line above; it fills the submenu from whatever the shared list
        // now holds.
        onChanged();
        bindDisable(recentFilesMenu);
        menuFile.getItems().add(recentFilesMenu);

        menuFile.getItems().add(new SeparatorMenuItem());

        // Output submenu groups the text and image exports; neither is bound to the playing flag.
        Menu menuOutput = new Menu(Resources.getString("menu.output"), Resources.loadImageView("ic_forward_black_24dp.png"));

        MenuItem item = new MenuItem(Resources.getString("menu.text"), Resources.loadImageView("outputText16.png"));
        item.setOnAction(event -> controller.showCopyDialog());
        menuOutput.getItems().add(item);

        item = new MenuItem(Resources.getString("menu.image"), Resources.loadImageView("capture16.png"));
        item.setOnAction(event -> controller.openOutputWindow());
        menuOutput.getItems().add(item);

        menuFile.getItems().add(menuOutput);

        MenuItem print = new MenuItem(Resources.getString("menu.print"), Resources.loadImageView("ic_print_black_24dp.png"));
        print.setOnAction(event -> controller.openPrintWindow());
        menuFile.getItems().add(print);

        menuFile.getItems().add(new SeparatorMenuItem());

        MenuItem close = new MenuItem(Resources.getString("menu.close"), Resources.loadImageView("ic_close_black_24dp.png"));
        close.setOnAction(event -> controller.closeWindow());
        menuFile.getItems().add(close);

        Menu menuEdit = new Menu(Resources.getString("menu.edit"));

        MenuItem undo = new MenuItem(Resources.getString("menu.undo"), Resources.loadImageView("ic_undo_black_24dp.png"));
        undo.setAccelerator(KeyCombination.keyCombination("Shortcut+Z"));
        undo.setOnAction(event -> controller.undo());
        menuEdit.getItems().add(undo);
        bindDisable(undo);

        MenuItem redo = new MenuItem(Resources.getString("menu.redo"), Resources.loadImageView("ic_redo_black_24dp.png"));
        redo.setAccelerator(KeyCombination.keyCombination("Shortcut+Y"));
        redo.setOnAction(event -> controller.redo());
        menuEdit.getItems().add(redo);
        bindDisable(redo);

        MenuItem copy = new MenuItem(Resources.getString("menu.copy"), Resources.loadImageView("ic_content_copy_black_24dp.png"));
        copy.setAccelerator(KeyCombination.keyCombination("Shortcut+C"));
        copy.setOnAction(event -> controller.copySgfToClipboard());
        menuEdit.getItems().add(copy);

        MenuItem paste = new MenuItem(Resources.getString("menu.paste"), Resources.loadImageView("ic_content_paste_black_24dp.png"));
        paste.setAccelerator(KeyCombination.keyCombination("Shortcut+V"));
        paste.setOnAction(event -> controller.pasteSgfFromClipboard());
        menuEdit.getItems().add(paste);
        bindDisable(paste);

        menuEdit.getItems().add(new SeparatorMenuItem());

        MenuItem editGameInfo = new MenuItem(Resources.getString("menu.editGameInfo"), Resources.loadImageView("ic_edit_black_24dp.png"));
        editGameInfo.setAccelerator(KeyCombination.keyCombination("Shortcut+I"));
        editGameInfo.setOnAction(event -> controller.showSettings());
        menuEdit.getItems().add(editGameInfo);
        bindDisable(editGameInfo);

        // ---- TRAVERSE MENU ----------------------------------------
        Menu menuTraverse = new Menu(Resources.getString("menu.traverse"));

        // Each traverse handler asks the controller for its board view when the item fires, not
        // when the menu is built, so it acts on whichever view the controller returns at that
        // moment.
        MenuItem traverseItem = new MenuItem(Resources.getString("nextNode"), Resources.loadImageView("navi/nextNode24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Down"));
        traverseItem.setOnAction(event -> controller.getBoardView().nextNode());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("fastForward"), Resources.loadImageView("navi/fastForward24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Page Down"));
        traverseItem.setOnAction(event -> controller.getBoardView().fastForward());
        menuTraverse.getItems().add(traverseItem);

        traverseItem = new MenuItem(Resources.getString("lastNodeOfMainTree"),
                Resources.loadImageView("navi/lastNodeOfMainTree24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+End"));
        traverseItem.setOnAction(event -> controller.getBoardView().lastNodeOfMainTree());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("nextVariation"), Resources.loadImageView("navi/nextVariation24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Right"));
        traverseItem.setOnAction(event -> controller.getBoardView().nextVariation());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("nextComment"), Resources.loadImageView("navi/nextComment24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+Down"));
        traverseItem.setOnAction(event -> controller.getBoardView().nextComment());
        menuTraverse.getItems().add(traverseItem);

        menuTraverse.getItems().add(new SeparatorMenuItem());

        // The backward group mirrors the forward one, each using the Up, Page Up, Home, Left or
        // Shortcut+Shift+Up counterpart of its forward key.
        traverseItem = new MenuItem(Resources.getString("prevNode"), Resources.loadImageView("navi/prevNode24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Up"));
        traverseItem.setOnAction(event -> controller.getBoardView().prevNode());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("fastRewind"), Resources.loadImageView("navi/fastRewind24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Page Up"));
        traverseItem.setOnAction(event -> controller.getBoardView().fastRewind());
        menuTraverse.getItems().add(traverseItem);

        traverseItem = new MenuItem(Resources.getString("firstNode"), Resources.loadImageView("navi/firstNode24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Home"));
        traverseItem.setOnAction(event -> controller.getBoardView().firstNode());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("prevVariation"), Resources.loadImageView("navi/prevVariation24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shift+Left"));
        traverseItem.setOnAction(event -> controller.getBoardView().prevVariation());
        menuTraverse.getItems().add(traverseItem);

        traverseItem =
                new MenuItem(Resources.getString("prevComment"), Resources.loadImageView("navi/prevComment24.png"));
        traverseItem.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+Up"));
        traverseItem.setOnAction(event -> controller.getBoardView().prevComment());
        menuTraverse.getItems().add(traverseItem);

        // These helpers bind their own items to the playing flag, so nothing more is needed for
        // them here.
        Menu menuView = createViewMenu();
        Menu menuSetting = createSettingsMenu();

        // ---- HELP MENU ----------------------------------------
        Menu menuHelp = new Menu(Resources.getString("menu.help"));

        MenuItem homepage = new MenuItem(Resources.getString("menu.homepage"));
        // openHomepage and showAbout are called statically, without going through this bar's
        // controller instance.
        homepage.setOnAction(event -> LocalGobanController.openHomepage());
        menuHelp.getItems().add(homepage);

        item = new MenuItem(Resources.getString("menu.log"));
        item.setOnAction(event -> controller.showLog());
        menuHelp.getItems().add(item);

        MenuItem licenses = new MenuItem(Resources.getString("menu.licenses"));
        // Loads the bundled license text and shows it in a resizable information dialog.
        licenses.setOnAction(event -> {
            StringBuilder sb = new StringBuilder();
            // Looked up through the class loader of the controller's class, so the name is
            // resolved from the classpath root rather than relative to a package.
            InputStream in = controller.getClass().getClassLoader().getResourceAsStream("licenses.txt");
            // Missing resource: a warning goes to the global logger and no dialog is shown at all.
            if (in == null) {
                Logger.getGlobal().warning("Cannot get resource: licenses.txt");
                return;
            }
            // readLine strips line terminators, so each line is re-joined with \n, and the reader
            // and stream are closed by try-with-resources. An exception mid-read is printed and
            // the dialog still opens with the lines read so far.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A TextArea gives the text a scrollable, selectable view with a 640 by 480 preferred
            // size inside the alert.
            TextArea textArea = new TextArea(sb.toString());
            textArea.setPrefSize(640, 480);

            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Licenses");
            alert.setHeaderText("Licenses");
            alert.getDialogPane().setContent(textArea);
            // Resizable with a 200 by 200 minimum, so the user can enlarge the text area while the
            // pane never collapses below that.
            alert.setResizable(true);
            alert.getDialogPane().setMinSize(200, 200);
            // Blocks this handler until the user closes the dialog.
            alert.showAndWait();
        });
        menuHelp.getItems().add(licenses);

        MenuItem about = new MenuItem(Resources.getString("menu.versionInfo"));
        about.setOnAction(event -> LocalGobanController.showAbout());
        menuHelp.getItems().add(about);

        // Menus appear left to right in this order.
        getMenus().addAll(menuFile, menuEdit, menuTraverse, menuView, menuSetting, menuHelp);
        // The Traverse menu is bound as a whole, after it is built, rather than item by item.
        bindDisable(menuTraverse);

    }

    /**
     * Accessor that bindDisable uses to reach the controller's playing value.
     */
    protected LocalGobanController getController() {
        return controller;
    }

    /**
     * Assembles the same six menus in the same left-to-right order as the constructor, but from
     * the create* helpers. Through createFileMenu and createRecentFilesMenu, each call also
     * registers this bar with RecentFiles and replaces recentFilesMenu.
     */
    private void buildMenus() {
        Menu menuFile = createFileMenu();
        Menu menuEdit = createEditMenu();
        Menu menuTraverse = createTraverseMenu();
        Menu menuView = createViewMenu();
        Menu menuSetting = createSettingsMenu();
        Menu menuHelp = createHelpMenu();

        getMenus().addAll(menuFile, menuEdit, menuTraverse, menuView, menuSetting, menuHelp);
        bindDisable(menuTraverse);
    }

    /**
     * Builds the File menu from item helpers; new, open, charset and open URL are bound to the
     * playing flag, while save, save as, output, print and close are not.
     */
    private Menu createFileMenu() {
        Menu menuFile = new Menu(Resources.getString("menu.file"));

        MenuItem item = createNewBoardItem();
        menuFile.getItems().add(item);
        bindDisable(item);

        item = createOpenItem();
        menuFile.getItems().add(item);
        bindDisable(item);

        item = createSaveItem();
        menuFile.getItems().add(item);

        item = createSaveAsItem();
        menuFile.getItems().add(item);

        item = createCharsetItem();
        menuFile.getItems().add(item);
        bindDisable(item);

        item = createOpenUrlItem();
        menuFile.getItems().add(item);
        bindDisable(item);

        menuFile.getItems().add(new SeparatorMenuItem());

        // Assigns recentFilesMenu as a side effect instead of returning a menu, so the field read
        // on the next line is the submenu just built.
        createRecentFilesMenu();
        menuFile.getItems().add(recentFilesMenu);

        menuFile.getItems().add(new SeparatorMenuItem());

        Menu menuOutput = createOutputMenu();
        menuFile.getItems().add(menuOutput);

        item = createPrintItem();
        menuFile.getItems().add(item);

        menuFile.getItems().add(new SeparatorMenuItem());

        item = createCloseItem();
        menuFile.getItems().add(item);

        return menuFile;
    }

    /**
     * bind makes the disable property follow the controller's playing value one way. While bound,
     * calling setDisable on the item throws, so any other disabling has to go through that bound
     * value.
     */
    private void bindDisable(MenuItem item) {
        item.disableProperty().bind(getController().getPlaying());
    }

    /**
     * Close item, left enabled while playing since callers never pass it to bindDisable.
     */
    private MenuItem createCloseItem() {
        MenuItem item = new MenuItem(Resources.getString("menu.close"),
                Resources.loadImageView("ic_close_black_24dp.png"));
        item.setOnAction(event -> controller.closeWindow());
        return item;
    }

    private MenuItem createPrintItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.print"), Resources.loadImageView("ic_print_black_24dp.png"));
        item.setOnAction(event -> controller.openPrintWindow());
        return item;
    }

    /**
     * Output submenu holding the text and image export items, in that order.
     */
    private Menu createOutputMenu() {
        Menu menuOutput = new Menu(Resources.getString("menu.output"), Resources.loadImageView("ic_forward_black_24dp.png"));

        MenuItem item = createTextItem();
        menuOutput.getItems().add(item);

        item = createImageItem();
        menuOutput.getItems().add(item);
        return menuOutput;
    }

    /**
     * Order matters: the listener is registered first, the Menu is created next, and onChanged
     * runs only after that, because it writes into the field; binding the disable flag comes last.
     */
    private void createRecentFilesMenu() {

        registerRecentFiles();

        recentFilesMenu = new Menu(Resources.getString("menu.recentFiles"),
                Resources.loadImageView("ic_history_black_24dp.png"));

        onChanged();

        bindDisable(recentFilesMenu);
    }

    private MenuItem createImageItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.image"), Resources.loadImageView("capture16.png"));
        item.setOnAction(event -> controller.openOutputWindow());
        return item;
    }

    private MenuItem createTextItem() {
        MenuItem item = new MenuItem(Resources.getString("menu.text"), Resources.loadImageView("outputText16.png"));
        item.setOnAction(event -> controller.showCopyDialog());
        return item;
    }

    /**
     * Shortcut+U opens the URL dialog; callers bind this item to the playing flag.
     */
    private MenuItem createOpenUrlItem() {
        MenuItem item = new MenuItem(Resources.getString("menu.openUrl"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+U"));
        item.setOnAction(event -> controller.openUrlDialog());
        return item;
    }

    private MenuItem createCharsetItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.charset"));
        item.setOnAction(event -> controller.changeCharset());
        return item;
    }

    private MenuItem createSaveAsItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.saveAs"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+S"));
        item.setOnAction(event -> controller.saveAs());
        return item;
    }

    /**
     * Save and save-as helpers carry no disable binding in the callers, so saving stays available
     * while playing.
     */
    private MenuItem createSaveItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.save"), Resources.loadImageView("ic_save_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
        item.setOnAction(event -> controller.save());
        return item;
    }

    private MenuItem createOpenItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.open"), Resources.loadImageView("ic_folder_open_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+O"));
        item.setOnAction(event -> controller.open());
        return item;
    }

    private MenuItem createNewBoardItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.newBoard"), Resources.loadImageView("ic_add_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+N"));
        item.setOnAction(event -> controller.newBoard(true));
        return item;
    }

    /**
     * Same sequence as the constructor's recent-files setup: capacity, listener, then the entries
     * stored in Settings.
     */
    private void registerRecentFiles() {
        RecentFiles recentFiles = RecentFiles.getInstance();
        recentFiles.setCapacity(RECENT_FILES_CAPACITY);
        recentFiles.addListener(this);
        recentFiles.addFiles(Settings.getRecentFiles());
    }

    /**
     * Declared final because the constructor calls it; a subclass therefore cannot override a
     * method that runs before its own fields are set.
     */
    @Override
    public final void onChanged() {
        // Items are collected first and swapped in with a single clear and addAll. If building an
        // item throws, the old entries stay in place instead of leaving a half-filled submenu.
        List<MenuItem> items = new ArrayList<>();

        List<RecentFile> files = RecentFiles.getInstance().getFiles();
        // Mnemonic letter for the next entry, advanced once per file.
        char c = 'A';
        for (RecentFile file : files) {
            // The underscore marks the following letter as the item's mnemonic, so the first file
            // shows as (A) and is picked with the A key, the second with B, and so on.
            MenuItem item = new MenuItem("(_" + c + ")  " + file.getTitle());
            // Each lambda captures its own loop variable, so every item reopens its own file with
            // the charset stored alongside it.
            item.setOnAction(event -> controller.openFile(file.getFile(), file.getCharset()));
            items.add(item);
            // The post-increment compares before advancing: the 26th item gets Z, the test
            // succeeds and the loop stops, so at most 26 items appear even if the list holds more.
            // An empty list leaves the submenu empty after the clear below.
            if (c++ == 'Z') {
                break;
            }
        }
        recentFilesMenu.getItems().clear();
        recentFilesMenu.getItems().addAll(items);
    }

    /**
     * Builds the Edit menu; undo, redo, paste and edit game info are bound to the playing flag,
     * and copy is left enabled.
     */
    private Menu createEditMenu() {
        Menu menuEdit = new Menu(Resources.getString("menu.edit"));

        MenuItem item = createUndoItem();
        menuEdit.getItems().add(item);
        bindDisable(item);

        item = createRedoItem();
        menuEdit.getItems().add(item);
        bindDisable(item);

        item = createCopyItem();
        menuEdit.getItems().add(item);

        item = createPasteItem();
        menuEdit.getItems().add(item);
        bindDisable(item);

        menuEdit.getItems().add(new SeparatorMenuItem());

        item = createEditGameInfoItem();
        menuEdit.getItems().add(item);
        bindDisable(item);
        return menuEdit;
    }

    private MenuItem createEditGameInfoItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.editGameInfo"), Resources.loadImageView("ic_edit_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+I"));
        item.setOnAction(event -> controller.showSettings());
        return item;
    }

    /**
     * Paste reads SGF from the clipboard through the controller and is disabled while playing;
     * copy, built next, has no such binding in its callers.
     */
    private MenuItem createPasteItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.paste"), Resources.loadImageView("ic_content_paste_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+V"));
        item.setOnAction(event -> controller.pasteSgfFromClipboard());
        return item;
    }

    private MenuItem createCopyItem() {
        MenuItem item;
        item = new MenuItem(Resources.getString("menu.copy"), Resources.loadImageView("ic_content_copy_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+C"));
        item.setOnAction(event -> controller.copySgfToClipboard());
        return item;
    }

    private MenuItem createRedoItem() {
        MenuItem item = new MenuItem(Resources.getString("menu.redo"), Resources.loadImageView("ic_redo_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+Y"));
        item.setOnAction(event -> controller.redo());
        return item;
    }

    private MenuItem createUndoItem() {
        MenuItem item = new MenuItem(Resources.getString("menu.undo"), Resources.loadImageView("ic_undo_black_24dp.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+Z"));
        item.setOnAction(event -> controller.undo());
        return item;
    }

    /**
     * Builds the same navigation items and accelerators as the constructor's Traverse block; the
     * caller binds the whole returned menu to the playing flag.
     */
    private Menu createTraverseMenu() {
        Menu menuTraverse = new Menu(Resources.getString("menu.traverse"));

        MenuItem item = new MenuItem(Resources.getString("nextNode"), Resources.loadImageView("navi/nextNode24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Down"));
        item.setOnAction(event -> controller.getBoardView().nextNode());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("fastForward"), Resources.loadImageView("navi/fastForward24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Page Down"));
        item.setOnAction(event -> controller.getBoardView().fastForward());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("lastNodeOfMainTree"),
                Resources.loadImageView("navi/lastNodeOfMainTree24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+End"));
        item.setOnAction(event -> controller.getBoardView().lastNodeOfMainTree());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("nextVariation"),
                Resources.loadImageView("navi/nextVariation24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Right"));
        item.setOnAction(event -> controller.getBoardView().nextVariation());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("nextComment"),
                Resources.loadImageView("navi/nextComment24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+Down"));
        item.setOnAction(event -> controller.getBoardView().nextComment());
        menuTraverse.getItems().add(item);

        menuTraverse.getItems().add(new SeparatorMenuItem());

        item = new MenuItem(Resources.getString("prevNode"), Resources.loadImageView("navi/prevNode24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Up"));
        item.setOnAction(event -> controller.getBoardView().prevNode());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("fastRewind"), Resources.loadImageView("navi/fastRewind24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Page Up"));
        item.setOnAction(event -> controller.getBoardView().fastRewind());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("firstNode"), Resources.loadImageView("navi/firstNode24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Home"));
        item.setOnAction(event -> controller.getBoardView().firstNode());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("prevVariation"),
                Resources.loadImageView("navi/prevVariation24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shift+Left"));
        item.setOnAction(event -> controller.getBoardView().prevVariation());
        menuTraverse.getItems().add(item);

        item = new MenuItem(Resources.getString("prevComment"),
                Resources.loadImageView("navi/prevComment24.png"));
        item.setAccelerator(KeyCombination.keyCombination("Shortcut+Shift+Up"));
        item.setOnAction(event -> controller.getBoardView().prevComment());
        menuTraverse.getItems().add(item);
        return menuTraverse;
    }

    /**
     * Builds the View menu: a territory counting toggle, three display toggles, and the
     * coordinates style submenu preset from Settings.
     */
    private Menu createViewMenu() {
        Menu menuView = new Menu(Resources.getString("menu.view"));

        CheckMenuItem checkT = new CheckMenuItem(Resources.getString("menu.countTerritory"));
        checkT.setAccelerator(KeyCombination.keyCombination("Shift+T"));
        // Bidirectional binding keeps the check mark in step with the controller's count mode when
        // it changes elsewhere; the action handler also calls setCounting with the new state when
        // the user toggles it.
        checkT.selectedProperty().bindBidirectional(getController().getCountMode());
        checkT.setOnAction(event -> controller.setCounting(checkT.isSelected()));
        menuView.getItems().add(checkT);
        // Only the territory toggle and the coordinates submenu in this menu are bound to the
        // playing flag.
        bindDisable(checkT);

        // menu view
        CheckMenuItem check = new CheckMenuItem(Resources.getString("menu.moveNumber"));
        check.setAccelerator(KeyCombination.keyCombination("Shift+N"));
        // Each display toggle binds bidirectionally to a property of the ViewSettings singleton,
        // so its check mark and the stored value always agree.
        check.selectedProperty().bindBidirectional(ViewSettings.getInstance().moveNumberShowingProperty());
        menuView.getItems().add(check);

        check = new CheckMenuItem(Resources.getString("menu.markupVariation"));
        check.selectedProperty().bindBidirectional(ViewSettings.getInstance().variationShowingProperty());
        menuView.getItems().add(check);

        check = new CheckMenuItem(Resources.getString("menu.toolbar"));
        check.selectedProperty().bindBidirectional(ViewSettings.getInstance().toolbarShowingProperty());
        menuView.getItems().add(check);

        // menu view / coordinates submenu
        Menu menuCoordinates = new Menu(Resources.getString("menu.coordinates"));

        // The shared ToggleGroup allows only one coordinates style to be selected at a time.
        ToggleGroup group = new ToggleGroup();
        // Array position is the stored style index: 0 none, 1 alphaNum, 2 alphaNumIncludesI, 3
        // kanji, 4 iroha, 5 alpha. Reordering these entries changes which style a saved index
        // selects.
        RadioMenuItem[] items = {
                new RadioMenuItem(Resources.getString("menu.coordinates.none")),
                new RadioMenuItem(Resources.getString("menu.coordinates.alphaNum")),
                new RadioMenuItem(Resources.getString("menu.coordinates.alphaNumIncludesI")),
                new RadioMenuItem(Resources.getString("menu.coordinates.kanji")),
                new RadioMenuItem(Resources.getString("menu.coordinates.iroha")),
                new RadioMenuItem(Resources.getString("menu.coordinates.alpha")),
        };
        // Each click creates a fresh coordinates object and hands it to the controller.
        items[0].setOnAction(event -> controller.setCoordinatesStyle(new NoneCoordinates()));
        items[1].setOnAction(event -> controller.setCoordinatesStyle(new AlphaNumCoordinates()));
        items[2].setOnAction(event -> controller.setCoordinatesStyle(new AlphaNumIncludesICoordinates()));
        items[3].setOnAction(event -> controller.setCoordinatesStyle(new KanjiCoordinates()));
        items[4].setOnAction(event -> controller.setCoordinatesStyle(new IrohaCoordinates()));
        items[5].setOnAction(event -> controller.setCoordinatesStyle(new AlphabetCoordinates()));
        for (RadioMenuItem item : items) {
            item.setToggleGroup(group);
        }
        menuCoordinates.getItems().addAll(items);
        // end coordinates submenu

        menuView.getItems().add(menuCoordinates);
        // The coordinates submenu is bound as a whole, so no style change is possible while
        // playing.
        bindDisable(menuCoordinates);

        // The stored value is used directly as an array index, so a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException here and the View menu is not built.
        int styleIndex = Settings.getCoordinatesStyle();
        // setSelected only marks the radio item; no action event fires, so setCoordinatesStyle is
        // not called from here.
        items[styleIndex].setSelected(true);
        return menuView;
    }

    /**
     * Builds the Settings menu: the board size submenu, which is bound to the playing flag, plus
     * the sound toggle and the color item, which are not.
     */
    protected Menu createSettingsMenu() {
        Menu menuSetting = new Menu(Resources.getString("menu.setting"));

        Menu menuBoardSize = createBoardSizeMenu();
        menuSetting.getItems().add(menuBoardSize);
        bindDisable(menuBoardSize);

        CheckMenuItem check = createPlaySoundItem();
        menuSetting.getItems().add(check);

        MenuItem item = createColorItem();
        menuSetting.getItems().add(item);

        return menuSetting;
    }

    /**
     * Color item whose handler opens the color dialog and restores the previous values unless the
     * dialog ends with OK.
     */
    private MenuItem createColorItem() {
        MenuItem item;
        // menu setting / color settings
        item = new MenuItem(Resources.getString("menu.color"));
        item.setOnAction(event2 -> {
            // The four values are read before the dialog opens and written back below when the
            // dialog ends with any button other than OK.
            Color boardColor = Settings.getBoardColor();
            double lineThickness = Settings.getBoardLineThickness();
            Color backgroundColor = Settings.getCoordinatesBackgroundColor();
            Color foregroundColor = Settings.getCoordinatesColor();
            ColorSettingDialog dialog = new ColorSettingDialog();
            // showAndWait blocks until the dialog closes. An empty result means it closed without
            // a button result, and the handler returns without restoring the values read above.
            Optional<ButtonType> opt = dialog.showAndWait();
            if (!opt.isPresent()) {
                return;
            }
            dialog.close();
            // OK keeps the current settings and repaints the board pane found under the controller
            // by its id; the result is cast directly, so a node with that id must be a
            // CoordinatesGobanPane. Any other button falls through to the restore below.
            if (opt.get() == ButtonType.OK) {
                ((CoordinatesGobanPane) controller.lookup("#coordinatesGobanPane")).getController().repaint();
                return;
            }
            // cancel -> 変更前の状態に戻す
            Settings.setBoardColor(boardColor);
            Settings.setBoardLineThickness(lineThickness);
            Settings.setCoordinatesBackgroundColor(backgroundColor);
            Settings.setCoordinatesColor(foregroundColor);
        });
        return item;
    }

    /**
     * Static because it needs no instance state; the check mark is bound bidirectionally to the
     * ViewSettings sound property.
     */
    private static CheckMenuItem createPlaySoundItem() {
        CheckMenuItem check;
        check = new CheckMenuItem(Resources.getString("menu.playSound"));
        check.selectedProperty().bindBidirectional(ViewSettings.getInstance().soundPlayingProperty());
        return check;
    }

    /**
     * Builds one radio item per entry in BOARD_SIZES in a single toggle group, and re-syncs the
     * selection from the controller each time the submenu opens.
     */
    private Menu createBoardSizeMenu() {
        Menu menuBoardSize = new Menu(Resources.getString("menu.boardSize"));
        ToggleGroup group = new ToggleGroup();

        // Settings.getBoardSize is passed 19. The radio item matching the result is preselected;
        // if that size is not in BOARD_SIZES, no item is selected until the submenu is first
        // shown.
        int def = Settings.getBoardSize(19);

        // Parallel to BOARD_SIZES, so the showing handler can map a size's list index straight to
        // its item.
        RadioMenuItem[] boardSizeItems = new RadioMenuItem[BOARD_SIZES.size()];
        for (int i = 0; i < BOARD_SIZES.size(); i++) {
            int boardSize = BOARD_SIZES.get(i);
            boardSizeItems[i] =
                    new RadioMenuItem(Resources.getString("menu.size" + boardSize + "x" + boardSize));
            // boardSize is a fresh local on each iteration, so each handler sends its own size to
            // the controller.
            boardSizeItems[i].setOnAction(event -> controller.setBoardSize(boardSize));
            boardSizeItems[i].setToggleGroup(group);
            if (boardSize == def) {
                boardSizeItems[i].setSelected(true);
            }
        }
        menuBoardSize.getItems().addAll(boardSizeItems);
        // The selection is re-synced each time the menu opens, so the check mark follows
        // controller.getBoardSizeValue() rather than the last item clicked.
        menuBoardSize.setOnShowing(event -> {
            // indexOf returns -1 for a size that is not listed, and Math.max turns that into 0,
            // falling back to the 19 item. For example, a current size of 13 gives index 2, the
            // third item.
            int currentSize = Math.max(0, BOARD_SIZES.indexOf(Integer.valueOf(controller.getBoardSizeValue())));
            boardSizeItems[currentSize].setSelected(true);
        });
        return menuBoardSize;
    }

    /**
     * Builds the same homepage, log, licenses and version info items as the constructor's Help
     * block, in the same order.
     */
    private Menu createHelpMenu() {
        Menu menuHelp = new Menu(Resources.getString("menu.help"));
        MenuItem item = new MenuItem(Resources.getString("menu.homepage"));
        item.setOnAction(event -> LocalGobanController.openHomepage());
        menuHelp.getItems().add(item);

        item = new MenuItem(Resources.getString("menu.log"));
        item.setOnAction(event -> controller.showLog());
        menuHelp.getItems().add(item);

        item = new MenuItem(Resources.getString("menu.licenses"));
        item.setOnAction(event -> {
            StringBuilder sb = new StringBuilder();
            // Same classpath lookup as the constructor's handler: a missing licenses.txt logs a
            // warning and no dialog opens.
            InputStream in = controller.getClass().getClassLoader().getResourceAsStream("licenses.txt");
            if (in == null) {
                Logger.getGlobal().warning("Cannot get resource: licenses.txt");
                return;
            }
            // Lines are re-joined with \n; a read error is printed and the dialog still shows the
            // text read up to that point.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The text area and alert use the same 640 by 480 preferred size and 200 by 200
            // minimum as the constructor's dialog.
            TextArea textArea = new TextArea(sb.toString());
            textArea.setPrefSize(640, 480);

            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Licenses");
            alert.setHeaderText("Licenses");
            alert.getDialogPane().setContent(textArea);
            alert.setResizable(true);
            alert.getDialogPane().setMinSize(200, 200);
            // Blocks until the license dialog is closed.
            alert.showAndWait();
        });
        menuHelp.getItems().add(item);

        item = new MenuItem(Resources.getString("menu.versionInfo"));
        // showAbout is static on LocalGobanController, like openHomepage above.
        item.setOnAction(event -> LocalGobanController.showAbout());
        menuHelp.getItems().add(item);
        return menuHelp;
    }

}
