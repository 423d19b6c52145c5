package net.calvavio.fujigoban2;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test support: starts the JavaFX toolkit once and runs code on its thread.
 */
public final class FxRunner {

    private static boolean started;

    private FxRunner() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.setImplicitExit(false);
            CompletableFuture<Void> up = new CompletableFuture<>();
            Platform.startup(() -> up.complete(null));
            up.join();
            started = true;
        }
    }

    /** Runs on the FX thread and waits for the result. */
    public static <T> T call(Callable<T> task) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Queues the task without waiting: for handlers that open a modal dialog. */
    public static void later(Runnable task) {
        start();
        Platform.runLater(task);
    }

    /** Waits until the condition, checked on the FX thread, holds. */
    public static void waitFor(BooleanSupplier condition, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** A copy of the showing windows, newest last. */
    public static java.util.List<Window> windows() {
        return new java.util.ArrayList<>(Window.getWindows());
    }

    /** The showing window whose title starts with the text, or null. */
    public static Stage stage(String title) throws Exception {
        return call(() -> windows().stream()
                .filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null
                        && ((Stage) w).getTitle().startsWith(title))
                .map(w -> (Stage) w).findFirst().orElse(null));
    }

    /** The labeled control (button, hyperlink) in the window showing the text. */
    public static <T extends Labeled> T labeled(Window window, Class<T> type, String text) {
        for (Node node : window.getScene().getRoot().lookupAll("*")) {
            if (type.isInstance(node) && text.equals(((Labeled) node).getText())) {
                return type.cast(node);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }
}
