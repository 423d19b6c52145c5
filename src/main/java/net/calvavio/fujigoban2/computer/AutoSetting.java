/*
 * Reads the engines array of the application's JSON configuration into Engine records, keeping
 * only entries meant for the running operating system. Each record holds a name, author, URL,
 * file, file type, executable path and version. It may also hold a size in megabytes, which
 * getSizeBytes converts to bytes. The OS name is Mac, Linux for Linux or Solaris, and Windows
 * otherwise.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calvavio.fujigoban2.ConfigStore;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.OsDetector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONデータを元にしたエンジンデータ設定
 */
public class AutoSetting {

    /**
     * Every field is final except the size, which loadEngines sets after construction when the
     * entry has one.
     */
    public static class Engine {
        private final String name;
        private final String author;
        private final String url;
        private final String file;
        private final String fileType;
        private String sizeMb;
        private final String exePath;
        private final String version;

        /**
         * The size starts null, so getSizeBytes gives -1 until setSizeMb is called.
         */
        public Engine(final String name,
                      final String author, final String url, final String file,
                      final String filetype, final String exePath,
                      final String version) {
            this.name = name;
            this.author = author;
            this.url = url;
            this.file = file;
            this.fileType = filetype;
            this.exePath = exePath;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public final String getAuthor() {
            return author;
        }

        public final String getUrl() {
            return url;
        }

        public final String getFile() {
            return file;
        }

        public final String getFileType() {
            return fileType;
        }

        public final String getSizeMb() {
            return sizeMb;
        }

        public final String getExePath() {
            return exePath;
        }

        public final String getVersion() {
            return version;
        }

        public final void setSizeMb(final String MB) {
            this.sizeMb = MB;
        }

        /**
         * Calls getSizeBytes, so a size that Float.parseFloat cannot read makes toString throw
         * NumberFormatException.
         */
        @Override
        public String toString() {
            return "Engine{" + "mName='" + name + '\'' + ", mAuthor='"
                    + author + '\'' + ", mUrl='" + url
                    + '\'' + ", mFile='" + file + '\''
                    + ", mFiletype='" + fileType + '\''
                    + ", mSize=" + getSizeBytes() + ", mMB='"
                    + sizeMb + '\'' + ", mExePath='"
                    + exePath + '\'' + ", mVersion='"
                    + version + '\'' + '}';
        }

        public final int getSizeBytes() {
            // Megabytes times 1024 * 1024, truncated. For example, "12.5" gives 13107200. The int
            // cast saturates at Integer.MAX_VALUE for 2048 MB and above.
            // An unknown size gives -1, so the download progress is indeterminate.
            if (sizeMb == null) {
                return -1;
            }
            return (int) (Float.parseFloat(sizeMb) * 1024 * 1024);
        }
    }

    public static List<Engine> loadEngines() {
        // 設定の engines 配列から, 実行中の OS 向けのエンジンを一覧にして返す.
        List<Engine> ret = new ArrayList<>();
        try {
            String os;
            if (OsDetector.isMac()) {
                os = "Mac";
            } else if (OsDetector.isLinux() || OsDetector.isSolaris()) {
                os = "Linux";
            } else {
                os = "Windows";
            }
            JSONObject obj = ConfigStore.getInstance().getConfig();
            JSONArray array = obj.getJSONArray("engines");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject each = array.getJSONObject(i);
                    // Entries without an os key are kept on every system. The match ignores case,
                    // so "mac" matches Mac.
                    if (each.has("os") && !os.equalsIgnoreCase(each.getString("os"))) {
                        continue;
                    }
                    // org.json's getString throws JSONException when a key is missing; that
                    // exception is not caught here and propagates out of loadEngines.
                    Engine engine = new Engine(each.getString("name"), each.getString("author"),
                                               each.getString("url"), each.getString("file"),
                                               each.getString("filetype"), each.getString("path"),
                                               each.getString("version"));
                    // An MB string is used as given and takes priority over size.
                    if (each.has("MB")) {
                        engine.setSizeMb(each.getString("MB"));
                    } else if (each.has("size")) {
                        // size is in bytes: 13107200 gives 12.5 MB, written as "12.5".
                        float size = each.getFloat("size");
                        // Float.parseFloat で読み戻せるように小数点は常に "."
                        engine.setSizeMb(String.format(Locale.ROOT, "%.1f", size / 1024 / 1024));
                    }
                    ret.add(engine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Goban.showWarning(e);
        }
        return ret;
    }

    /**
     * Same mapping as the one at the start of loadEngines.
     */
    private static String detectOsName() {
        if (OsDetector.isMac()) {
            return "Mac";
        } else if (OsDetector.isLinux() || OsDetector.isSolaris()) {
            return "Linux";
        } else {
            return "Windows";
        }
    }
}
