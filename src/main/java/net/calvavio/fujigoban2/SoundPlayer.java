/*
 * Plays the move and capture sounds through two JavaFX MediaPlayers. The players are loaded in the
 * background when the object is constructed. Each sound file comes from a path cached in Settings,
 * or is downloaded to a temporary file whose path is then cached. The volatile `loaded` flag is
 * set only after both players exist. Until then, or forever if loading failed, every public method
 * does nothing.
 */
package net.calvavio.fujigoban2;

import java.io.File;
import java.io.IOException;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

public final class SoundPlayer {
    /**
     * Base URL read from the resource bundle; the lower-cased key and suffix are appended to it.
     */
    private static final String SOUND_BASE_URL = Resources.getString("storage.pub");
    private static final long DEBOUNCE_MS = 500L;
    private static final int DOWNLOAD_TIMEOUT_MS = 5000;

    private Media moveMedia;
    private Media captureMedia;
    private MediaPlayer movePlayer, capturePlayer;
    private long lastMoveTime, lastCaptureTime;
    private volatile boolean loaded;

    /**
     * Loading runs on the shared task pool, so construction returns at once. The volume is read a
     * single time here, so later changes to the setting do not reach these players.
     */
    public SoundPlayer() {
        final Runnable r = () -> {
            try {
                final double volume = Settings.getVolume();
                moveMedia = loadMedia("Move", ".wav");
                captureMedia = loadMedia("Capture", ".wav");
                movePlayer = new MediaPlayer(moveMedia);
                movePlayer.setVolume(volume);
                capturePlayer = new MediaPlayer(captureMedia);
                capturePlayer.setVolume(volume);
                loaded = true;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        };
        TaskExecutor.execute(r);
    }

    /**
     * Reuses the cached file when its path is readable. Otherwise it downloads into a new
     * temporary file and stores that path under "Sound" + key, so later runs skip the download.
     */
    private static Media loadMedia(final String key, final String suffix) throws IOException {
        final String path = Settings.getString("Sound" + key, "");
        if ((!path.isEmpty()) && new File(path).canRead()) {
            return new Media(new File(path).toURI().toString());
        }
        final String url = SOUND_BASE_URL + key.toLowerCase() + suffix;
        final File dest = File.createTempFile(key.toLowerCase(), suffix);
        Downloader2.getInstance().fetchToFile(url, dest, DOWNLOAD_TIMEOUT_MS, 0L);
        Settings.putString("Sound" + key, dest.getAbsolutePath());
        return new Media(dest.toURI().toString());
    }

    public void dispose() {
        if (!loaded) return;
        movePlayer.dispose();
        capturePlayer.dispose();
    }

    /**
     * The timestamp is updated on every call, even a suppressed one, so a steady stream of calls
     * less than 500 ms apart stays silent. For example, calls at 1000, 1300, 1700 and 2300 ms play
     * at 1000 and 2300 only. Seeking to zero restarts a sound that is still playing.
     */
    public void playMove() {
        if (!loaded) return;
        if (lastMoveTime + DEBOUNCE_MS < now()) {
            movePlayer.seek(Duration.ZERO);
            movePlayer.play();
        }
        lastMoveTime = now();
    }

    void playCapture() {
        if (!loaded) return;
        if (lastCaptureTime + DEBOUNCE_MS < now()) {
            capturePlayer.seek(Duration.ZERO);
            capturePlayer.play();
        }
        lastCaptureTime = now();
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
