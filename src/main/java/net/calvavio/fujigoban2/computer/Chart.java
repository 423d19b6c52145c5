/*
 * Plots, for each engine and colour, the win rate of the first candidate with at least two visits
 * at every move number along the game path from the root to the current node. Each engine name and
 * colour gets one line series, kept both in seriesByName and in the chart's data. redraw empties
 * the points but keeps the series, walks the path counting moves, and lets plotNode parse each
 * node's engine logs with LogParserFX. clearChart removes the series entirely.
 */
package net.calvavio.fujigoban2.computer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.fujigoban2.gtp.log.LogParserFX;
import net.calvavio.sgf.Node;

public class Chart extends LineChart<Number, Number> {

    /**
     * Candidates below this count are skipped; the first qualifying one in list order is plotted.
     */
    private static final int MIN_VISITS = 2;
    /**
     * Keyed by the engine name followed by the localized colour in parentheses; every entry is
     * also in getData, so clearChart empties both.
     */
    private final Map<String, XYChart.Series<Number, Number>> seriesByName = new HashMap<>();
    private final AbstractGobanController controller;

    public Chart(NumberAxis xAxis, NumberAxis yAxis, AbstractGobanController ctrl) {
        super(xAxis, yAxis);
        this.controller = ctrl;
    }

    public final void clearChart() {
        getData().clear();
        seriesByName.clear();
    }

    private void clearSeriesData() {
        // Removes points only; the series and their legend entries stay.
        seriesByName.forEach((name, series) -> series.getData().clear());
    }

    private XYChart.Series<Number, Number> getOrCreateSeries(String name) {
        if (!seriesByName.containsKey(name)) {
            XYChart.Series<Number, Number> series = new XYChart.Series<>();
            seriesByName.put(name, series);
            series.setName(name);
            getData().add(series);
        }
        return seriesByName.get(name);
    }

    /**
     * Example: a black log at iteration 12 whose first candidate is D4 at rate 54.3 adds point
     * (12, 54.3) with tooltip "[12] D4 (54.3%)". Nothing is plotted when the log or the candidate
     * is null.
     */
    public final void plotCandidate(CandidateListFX l, int itr, CandidateFX cand0) {
        if (l == null || cand0 == null) {return;}
        boolean black = l.isBlack();
        float rate = cand0.getRate();
        String m = cand0.getNextMove();
        String color = black ? Resources.getString("b" ) : Resources.getString("w" );
        String name = l.getName() + " (" + color + ")";
        XYChart.Data<Number, Number> item = new XYChart.Data<>(itr, rate);
        XYChart.Series<Number, Number> series = getOrCreateSeries(name);
        ObservableList<XYChart.Data<Number, Number>> datas = series.getData();
        // itr is boxed to an Integer here, and every x value was added as an Integer, so the
        // equals comparison matches.
        datas.removeIf(d -> d.getXValue().equals(itr)); // avoid multiple dots from an engine on same iteration.
        datas.add(item);
        String text = String.format(Locale.getDefault(), "[%d] %s (%.1f%%)", itr, m, rate);
        Tooltip.install(item.getNode(), new Tooltip(text));
    }

    public final void redraw() {
        clearSeriesData();
        Node node;
        // With no current node the series stay empty.
        if ((node = controller.getSgf().getCurrentNode()) == null) {return;}
        List<Node> nodes = node.getPathFromRoot();
        // Animation is turned off for the bulk plotting and turned back on afterwards.
        setAnimated(false);
        int moveNumber = 0;
        for (Node node1 : nodes) {
            Node node11;
            // Only nodes with a move raise the count, so the root and setup nodes share the
            // previous number. Example: root, B, W plot at x 0, 1, 2.
            if ((node11 = node1).hasMove()) {moveNumber++;}
            plotNode(moveNumber, node11);
        }
        setAnimated(true);
    }

    public final void plotNode(int moveNumber, Node node) {
        List<CandidateListFX> logs;
        // A null result means the node has no logs and is skipped.
        if ((logs = new LogParserFX().parseNode(node)) != null) {
            for (CandidateListFX candidateLog : logs) {
                CandidateListFX log;
                CandidateFX cand0 = (log = candidateLog).getCandidates().stream().filter(candidate -> {
                    if (candidate.getVisits() >= MIN_VISITS) {
                        return true;
                    }
                    return false;
                }).findFirst().orElse(null);
                plotCandidate(log, moveNumber, cand0);
            }
        }
    }

    public final boolean hasNoData() {
        return getData().isEmpty();
    }
}
