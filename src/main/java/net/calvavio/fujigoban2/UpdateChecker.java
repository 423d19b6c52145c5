/*
 * Checks at most once per stored interval whether a newer version is published and, if so, offers
 * to open the download page. `checkForUpdate` starts a JavaFX Service whose task fetches the
 * latest version from `ConfigStore` on a worker thread. `succeeded` then runs on the FX thread and
 * either shows the dialog or postpones the next check by one hour. Accepting the dialog opens the
 * page, shuts down all engines and exits the application.
 */
package net.calvavio.fujigoban2;

import java.math.BigInteger;
import java.net.URI;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import net.calvavio.fujigoban2.computer.EngineManager;

import org.json.JSONObject;

public final class UpdateChecker {
    public static final String CURRENT_VERSION = Resources.getString("version");
    private static final String HOMEPAGE_URL = Resources.getString("homepage");
    private static final String PC_PAGE_URL = HOMEPAGE_URL + "pc.xhtml";
    /**
     * Written by the service's worker task and read on the FX thread. It stays null until a fetch
     * succeeds.
     */
    String latestVersion;

    /**
     * An unset next-update time reads as 0, so the first run always checks. The Service's `start`
     * must be called on the FX thread.
     */
    public final void checkForUpdate() {
        final long nextUpdate;
        if ((nextUpdate = Settings.getNextUpdate(0L)) < System.currentTimeMillis()) {
            final VersionCheckService task = new VersionCheckService();
            task.start();
        }
    }

    public final boolean isUpToDate() {
        // A version that was never fetched counts as up to date. The versions are compared
        // component by component, numerically where both components are numbers.
        return latestVersion == null || (compareVersions(CURRENT_VERSION, latestVersion) >= 0);
    }

    /**
     * Missing components count as "0", so "1.2" equals "1.2.0". Numeric components compare as
     * BigIntegers, so "1.10" is newer than "1.9" and long numbers cannot overflow. Any other pair
     * compares as strings, so "1.2a" is older than "1.2b".
     */
    private static int compareVersions(final String a, final String b) {
        final String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            final String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            final int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    private void showUpdateDialog() {
        final String msg = String.format(Resources.getString("dialog.newVersionAvailable"), CURRENT_VERSION, latestVersion);
        final Alert askOpenHomepageDialog = new Alert(AlertType.CONFIRMATION, msg, ButtonType.YES, ButtonType.NO);
        askOpenHomepageDialog.setResizable(true);
        askOpenHomepageDialog.getDialogPane().setMinSize(100, 100);
        final Optional<ButtonType> result;
        // Only an explicit non-YES answer postpones the check by a week. An empty result falls
        // through and is handled like YES.
        if (((result = askOpenHomepageDialog.showAndWait()).isPresent() && result.get() != ButtonType.YES)) {
            postponeCheck(168); // Re-check after a week.
            return;
        }
        final URI uri = URI.create(PC_PAGE_URL);
        Main.openUrl(uri.toString());
        EngineManager.getInstance().shutdownAll();
        Platform.exit();
    }

    private static void postponeCheck(final int hours) {
        final long nextUpdate;
        // `hours * 60 * 60` is computed in int before the long multiply. For 168 hours that is
        // 604800, times 1000 gives 604,800,000 ms.
        Settings.setNextUpdate(nextUpdate = System.currentTimeMillis() + hours * 60 * 60 * 1_000L);
    }

    /**
     * Runs the check from its own thread. A Service must be started on the FX thread, so the
     * check is handed to it.
     */
    final class CheckThread extends Thread {
        @Override
        public void run() {
            Platform.runLater(UpdateChecker.this::checkForUpdate);
        }
    }

    class VersionCheckService extends Service<Void> {
        @Override
        protected final Task<Void> createTask() {
            return new Task<>() {
                @Override
                protected final Void call() throws Exception {
                    final JSONObject obj = ConfigStore.getInstance().getConfig();
                    latestVersion = obj.getString("version");
                    return null;
                }
            };
        }

        /**
         * When an update is found, the next check is not postponed unless the user declines. A
         * later call to `checkForUpdate` will therefore check again.
         */
        @Override
        protected void succeeded() {
            if (!isUpToDate()) showUpdateDialog();
            else postponeCheck(1);
        }

        /**
         * Only logs. The stored next-update time is left unchanged, so a failed check is retried
         * on the next call.
         */
        @Override
        protected void failed() {
            final String msg;
            if (getException() != null) msg = getException().toString();
            else msg = "Version check failed.";
            Logger.getLogger(VersionCheckService.class.getName()).warning(msg);
        }
    }
}
