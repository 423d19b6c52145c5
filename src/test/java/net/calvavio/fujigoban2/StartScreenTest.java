/*
 * Runs the main menu window against a local homepage server and checks four things: the saved
 * window size, engine start and stop, the update check, and the four feed lists with their on-disk
 * cache. The @BeforeAll hook reuses any server that already answers for config.json. Otherwise it
 * starts stubs/homepage/server.py with python3 and polls for up to two minutes. @AfterAll destroys
 * only a server this class started. startMain opens Main on a new Stage and then swaps the
 * HostServices delegate, so that every showDocument call lands in the shared shown list. Tests
 * that are not about updates push the next update time an hour ahead before starting.
 */
package net.calvavio.fujigoban2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.application.HostServices;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ListView;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import com.sun.javafx.application.HostServicesDelegate;

import net.calvavio.fujigoban2.computer.EngineManager;
import net.calvavio.gtp.engine.GtpComputerEngine;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main menu window, the update check and the feeds, against the homepage stand-in. */
class StartScreenTest {

    /**
     * Base URL of the homepage; the expected page links are built by appending paths to it.
     */
    private static final String HOMEPAGE = Resources.getString("homepage");
    /**
     * Folder in the user's home that holds config.json and the feed cache.
     */
    private static final Path HOME = Paths.get(System.getProperty("user.home"), AppConstants.FUJIGOBAN);
    /**
     * One hour in milliseconds; 168 * HOUR is one week.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Settings keys, filled in this order from the program array in the first test and removed
     * again in its finally block.
     */
    private static final String[] PROGRAM_KEYS = {"Program1", "Program1Path", "Program1Args", "ProgramChooser"};

    /** The URLs that reached HostServices.showDocument (there is no browser here). */
    private static final List<String> shown = new CopyOnWriteArrayList<>();
    private static Process server;

    @BeforeAll
    static void homepage() throws Exception {
        if (answers()) {
            return;
        }
        // An assumption failing in @BeforeAll skips every test in the class. It is checked only
        // when no server answers yet.
        Assumptions.assumeTrue(installed("python3"), "python3 is not installed");
        server = new ProcessBuilder("python3", "stubs/homepage/server.py")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The deadline is 120 000 ms, polled every 200 ms. The assert fails early if the server
        // process has already exited.
        long end = System.currentTimeMillis() + 120_000;
        while (!answers()) {
            assertTrue(server.isAlive() && System.currentTimeMillis() < end, "the homepage stand-in did not start");
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void stopHomepage() {
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    void mainWindowOpensAtSavedSizeAndClosingSavesItsSizeAndStopsTheEngine() throws Exception {
        Assumptions.assumeTrue(installed("python3"), "python3 is not installed"); // the stand-in engine
        Settings.putDouble("MainWindowWidth", 900);
        Settings.putDouble("MainWindowHeight", 600);
        Settings.setNextUpdate(System.currentTimeMillis() + HOUR);
        // Lined up with PROGRAM_KEYS: a name, the script's absolute path, empty arguments and the
        // chooser value.
        String[] program = {"stand-in", Paths.get("stubs/engine/katago").toAbsolutePath().toString(), "", "stand-in"};
        for (int i = 0; i < PROGRAM_KEYS.length; i++) {
            Settings.putString(PROGRAM_KEYS[i], program[i]);
        }
        try {
            Stage main = startMain();
            Region root = FxRunner.call(() -> (Region) main.getScene().getRoot());
            // The saved size is the scene root's, not the Stage's outer size, so 900 by 600 comes
            // back exactly.
            assertEquals(900, FxRunner.call(root::getWidth));
            assertEquals(600, FxRunner.call(root::getHeight));
            // the menu starts the chosen program
            FxRunner.waitFor(() -> !EngineManager.getInstance().getEngines().isEmpty()
                    && EngineManager.getInstance().getEngines().get(0).isRunning(), 30);
            GtpComputerEngine engine = EngineManager.getInstance().getEngines().get(0);

            // the user resizes the window, then closes it
            FxRunner.run(() -> {
                // Stage width and height include the window frame, so the root ends up with other
                // numbers. The test therefore reads the root size back instead of expecting 1000
                // by 650.
                main.setWidth(1000);
                main.setHeight(650);
            });
            // Waits until both dimensions have moved off the saved values before reading them.
            FxRunner.waitFor(() -> root.getWidth() != 900 && root.getHeight() != 600, 10);
            double[] size = FxRunner.call(() -> new double[] {root.getWidth(), root.getHeight()});
            // Stage.close does not fire WINDOW_CLOSE_REQUEST, so the event is fired directly to
            // run the application's own close handler.
            FxRunner.run(() -> main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST)));
            assertFalse(FxRunner.call(main::isShowing));
            // The close handler must have stored the root's current size under the same keys that
            // were read at start.
            assertEquals(size[0], Settings.getDouble("MainWindowWidth", 0));
            assertEquals(size[1], Settings.getDouble("MainWindowHeight", 0));
            // The engine stops asynchronously after the window closes, so its state is polled.
            FxRunner.waitFor(() -> !engine.isRunning(), 10);
        } finally {
            // Removes the program settings and clears the engines even when an assert failed, so
            // that later tests start without this engine.
            Arrays.stream(PROGRAM_KEYS).forEach(Settings::removeSetting);
            EngineManager.getInstance().replaceEngines();
        }
    }

    @Test
    void updateCheckOffersNewerVersionElsePostponesAnHour() throws Exception {
        Path config = HOME.resolve("config.json");
        Files.createDirectories(HOME);
        // the homepage answers "not modified" to a copy newer than its own, so this copy is read
        Files.writeString(config, "{\"version\": \"9.0.0\"}");
        try {
            // check clears the cached config, sets the next update to 0 and returns the time just
            // before the check thread starts.
            long start = check();
            FxRunner.waitFor(() -> dialog() != null, 20);
            DialogPane dialog = FxRunner.call(StartScreenTest::dialog);
            // The offered version is the one read from the local copy.
            assertTrue(FxRunner.call(dialog::getContentText).contains("9.0.0"));
            // Declining the offer must push the next check at least a week (168 hours) past the
            // start.
            FxRunner.run(() -> ((Button) dialog.lookupButton(ButtonType.NO)).fire());
            // The check set the value to 0, so any positive value means it has finished.
            FxRunner.waitFor(() -> Settings.getNextUpdate(0) > 0, 10);
            assertTrue(Settings.getNextUpdate(0) >= start + 168 * HOUR);

            // the homepage's own config.json names the program's version
            Files.delete(config);
            start = check();
            FxRunner.waitFor(() -> Settings.getNextUpdate(0) > 0, 20);
            long next = Settings.getNextUpdate(0);
            // next lies between start + 1 h and now + 1 h, which brackets the moment the check
            // wrote it.
            assertTrue(next >= start + HOUR && next <= System.currentTimeMillis() + HOUR);
            assertNull(FxRunner.call(StartScreenTest::dialog));
            // The downloaded config.json is written back into HOME.
            assertTrue(Files.exists(config));
        } finally {
            // Clears the config held in memory so that later tests read the file afresh.
            resetConfigStore();
        }
    }

    @Test
    void feedsFillFromHomepageAreCachedAndRowsAndLinksOpenInBrowser() throws Exception {
        Path cache = HOME.resolve("cache");
        // An empty cache forces every feed to be fetched from the homepage.
        delete(cache);
        Settings.setNextUpdate(System.currentTimeMillis() + HOUR);
        Stage main = startMain();
        List<ListView<?>> lists = lists(main);
        // More than one row means at least one feed item besides the trailing homepage row.
        FxRunner.waitFor(() -> lists.stream().allMatch(l -> l.getItems().size() > 1), 30);

        // Fetched feeds are written to files named news, tweets, aws and youtube, and the expected
        // URLs are built from their first entries.
        JSONObject news = cached(cache, "news").getJSONArray("items").getJSONObject(0);
        JSONObject tweet = cached(cache, "tweets").getJSONArray("tweets").getJSONObject(0);
        JSONObject book = cached(cache, "aws").getJSONArray("items").getJSONObject(0);
        JSONObject video = cached(cache, "youtube").getJSONArray("items").getJSONObject(0);
        // each list: its items, then "more on the homepage"
        assertEquals(cached(cache, "news").getJSONArray("items").length() + 1, FxRunner.call(() -> lists.get(0).getItems().size()));
        assertEquals(cached(cache, "tweets").getJSONArray("tweets").length() + 1, FxRunner.call(() -> lists.get(1).getItems().size()));

        // Cleared so that only the openings caused below are counted.
        shown.clear();
        // Selecting the first row of each list opens that item's URL.
        FxRunner.run(() -> lists.forEach(l -> l.getSelectionModel().select(0)));
        // Five hyperlinks: one per feed page, plus the homepage itself.
        for (String link : new String[] {"mainMenu.news", "mainMenu.tweets", "mainMenu.books", "mainMenu.youtube", "mainMenu.homepage"}) {
            FxRunner.run(() -> FxRunner.labeled(main, Hyperlink.class, Resources.getString(link)).fire());
        }
        List<String> expected = new ArrayList<>(List.of(news.getString("uri"),
                "https://twitter.com/" + tweet.getString("screen_name") + "/status/" + tweet.getString("id"),
                book.getString("detailPageURL"),
                "https://www.youtube.com/watch?v=" + video.getJSONObject("id").getString("videoId"),
                HOMEPAGE + "feed.xhtml?v=stream", HOMEPAGE + "tweets.jsp", HOMEPAGE + "android/books.xhtml",
                HOMEPAGE + "youtube.xhtml?l=j", HOMEPAGE));
        // Nine URLs are expected: four item rows and five links.
        FxRunner.waitFor(() -> shown.size() >= expected.size(), 10);
        List<String> got = new ArrayList<>(shown);
        // Both lists are sorted, so only the set of opened URLs counts, not the order in which
        // they arrived.
        expected.sort(null);
        got.sort(null);
        assertEquals(expected, got);
        FxRunner.run(main::close);
    }

    @Test
    void freshCacheIsShownAndStaleCacheIsFetchedAgain() throws Exception {
        Path cache = HOME.resolve("cache");
        // The news file gets the current modification time, so it counts as fresh.
        Files.createDirectories(cache);
        Files.writeString(cache.resolve("news"),
                "{\"items\":[{\"title\":\"Cached\",\"feedTitle\":\"Cache file\",\"uri\":\"https://localhost/c\"}]}");
        Path tweets = cache.resolve("tweets");
        Files.writeString(tweets, "{\"tweets\":[]}");
        // tweets are kept 11 minutes
        Files.setLastModifiedTime(tweets, FileTime.fromMillis(System.currentTimeMillis() - 12 * 60_000));
        Settings.setNextUpdate(System.currentTimeMillis() + HOUR);
        Stage main = startMain();
        List<ListView<?>> lists = lists(main);
        FxRunner.waitFor(() -> lists.get(0).getItems().size() > 1 && lists.get(1).getItems().size() > 1, 30);
        // Only the cached item shows: title "Cached" and feedTitle "Cache file" give the row
        // "Cached - Cache", followed by the homepage row.
        assertEquals(List.of("Cached - Cache", Resources.getString("mainMenu.moreOnHomepage")),
                FxRunner.call(() -> new ArrayList<>(lists.get(0).getItems())));
        // The refetch rewrote the tweets file with a non-empty list.
        assertFalse(cached(cache, "tweets").getJSONArray("tweets").isEmpty());
        FxRunner.run(main::close);
    }

    private static Stage startMain() throws Exception {
        Stage stage = FxRunner.call(() -> {
            Stage s = new Stage();
            new Main().start(s);
            return s;
        });
        // a double of the host services in place of the browser
        Field delegate = HostServices.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        // The replacement delegate reports empty bases and records each shown URI in place of
        // opening a browser.
        delegate.set(UrlOpenService.hostServices, new HostServicesDelegate() {
            @Override
            public String getCodeBase() {
                return "";
            }

            @Override
            public String getDocumentBase() {
                return "";
            }

            @Override
            public void showDocument(String uri) {
                shown.add(uri);
            }
        });
        return stage;
    }

    private static List<ListView<?>> lists(Stage main) throws Exception {
        // The four lists in the order news, tweets, books, videos; the tests use indexes 0 and 1.
        return FxRunner.call(() -> Stream.of("#mNewsList", "#mTweetsList", "#mBooksList", "#mYouTubesList")
                .<ListView<?>>map(id -> (ListView<?>) main.getScene().lookup(id)).toList());
    }

    /** Starts the check as Main does, as a fresh start of the program would find it. */
    private static long check() throws Exception {
        resetConfigStore();
        Settings.setNextUpdate(0);
        long start = System.currentTimeMillis();
        // CheckThread is an inner class, so it needs an UpdateChecker instance. start returns at
        // once, and callers poll Settings for the result.
        new UpdateChecker().new CheckThread().start();
        return start;
    }

    private static void resetConfigStore() throws Exception {
        // Nulls the private config field of the ConfigStore singleton, so the next read loads it
        // again.
        Field config = ConfigStore.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(ConfigStore.getInstance(), null);
    }

    private static DialogPane dialog() {
        // Returns the first window whose root is a DialogPane, or null when none is open.
        return FxRunner.windows().stream().map(w -> w.getScene().getRoot())
                .filter(r -> r instanceof DialogPane).map(r -> (DialogPane) r).findFirst().orElse(null);
    }

    private static JSONObject cached(Path cache, String name) throws IOException {
        // Reads a cache file as one JSON object; it throws if the file is missing.
        return new JSONObject(Files.readString(cache.resolve(name)));
    }

    private static boolean answers() {
        // True when config.json is read within 2000 ms; any IOException counts as no answer.
        try {
            Downloader2.readUrl(Resources.getString("config.json"), 2000, "UTF-8");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean installed(String program) {
        try {
            // An exit code of 0 from "--version" counts as installed. A missing program throws
            // IOException at start and gives false.
            return new ProcessBuilder(program, "--version").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order puts every entry before its parent folder, so each folder is empty
                // when it is deleted.
                for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
