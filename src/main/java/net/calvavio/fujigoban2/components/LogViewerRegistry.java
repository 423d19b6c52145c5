/*
 * Keeps at most one log viewer per engine and offers bulk hide and close over all of them. Engines
 * are weak keys, so an entry disappears once its engine is no longer reachable elsewhere.
 */
package net.calvavio.fujigoban2.components;

import java.util.Map;
import java.util.WeakHashMap;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.engine.GtpEngine;

/**
 * createdは基本的にひとつのエンジンにつき、一回のみとする。
 * LogViewerRegistryはLogViewerを管理する。
 */
public final class LogViewerRegistry {

    private final static Map<GtpEngine,LogViewer> viewersByEngine = new WeakHashMap<>();

    public static void closeAll() {
        viewersByEngine.values().forEach(LogViewer::close);
        viewersByEngine.clear();
    }

    public static void hideAll() {
        viewersByEngine.values().forEach((logViewer -> logViewer.hide()));
    }

    /**
     * エンジンに対応するLogViewerを返す。未作成の場合は作成して登録する。
     * @param gtpEngine
     * @return LogViewer
     */
    public static LogViewer getOrCreateViewer(GtpComputerEngine gtpEngine) {
        // The viewer is created and titled only on the first request for an engine; later calls
        // return the same instance.
        if (viewersByEngine.keySet().contains(gtpEngine)) {
            return viewersByEngine.get(gtpEngine);
        } else {
            final LogViewer viewer = new LogViewer(gtpEngine);
            viewer.setTitle(Resources.getString("log") + " " + gtpEngine.getName());
            viewersByEngine.put(gtpEngine,viewer);
            return viewer;
        }
    }

    /**
     * 該当エンジンのログが空でない場合はログ画面を開く。
     * - ログのチェック(空チェック)
     * - ログ画面の表示
     * &nbsp;<br>
     * LogViewerControllerのsetEngine()参照。
     */
    public static LogViewer showFor(GtpEngine engine) {
        // Null engines, non-computer engines and engines of other classes get no viewer, and null
        // is returned. An empty log returns the viewer without opening its window.
        if (engine == null || engine.isComputer() == false ||
                (engine instanceof GtpComputerEngine) == false) {
            return null;
        }
        final LogViewer viewer = getOrCreateViewer( (GtpComputerEngine) engine );
        if (viewer != null && viewer.isEmpty() == false) {
            viewer.show();
        }
        return viewer;
    }

}
