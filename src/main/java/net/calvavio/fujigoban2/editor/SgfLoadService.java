/*
 * Downloads a game record from a URL in the background and loads it into a controller's SGF. The
 * Task's call fetches the text with the chosen charset, and succeeded, on the JavaFX thread, picks
 * a converter by file suffix or cuts out the SGF game tree, then parses the result.
 */
package net.calvavio.fujigoban2.editor;

import java.net.URL;
import java.nio.charset.Charset;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import net.calvavio.converter.FixedLineConverter;
import net.calvavio.converter.LegacyKifuConverter;
import net.calvavio.converter.Ugf2Sgf;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.util.Downloader;

public final class SgfLoadService extends Service<String> {

    private final Charset charset;
    private final String url;
    private final AbstractGobanController controller;

    public SgfLoadService(AbstractGobanController ctrl, Charset charset, String strUrl) {
        this.controller = ctrl;
        this.charset = charset;
        this.url = strUrl;
    }

    @Override
    protected final Task<String> createTask() {
        return new Task<String>() {

            private String download() {
                Downloader downloader = Downloader.getInstance();
                String str = null;
                try {
                    URL address = new URL(url);
                    str = downloader.download(address, charset);
                } catch (Exception e) {
                    AbstractGobanController.logError(e);
                }
                return str;
            }

            @Override
            protected final String call() throws Exception {
                return download();
            }
        };
    }

    @Override
    protected final void succeeded() {
        super.succeeded();
        String str;
        if ((str = getValue()) != null && !str.isEmpty()) {
            loadSgf(str);
        }
    }

    private void loadSgf(String str) {
        try {
            if (str == null || str.isEmpty()) {
                return;
            }
            String sgf;
            // Suffixes are matched only in all-lowercase or all-uppercase form; a mixed case such
            // as ".Ngf" falls through to plain SGF extraction.
            if (url.endsWith(".ngf") || url.endsWith(".NGF")) {
                sgf = new FixedLineConverter().convert(str);
            } else if (url.endsWith(".ugf") || url.endsWith(".UGF") || url.endsWith(".ugi") || url.endsWith(".UGI")) {
                // This converter writes straight into the controller's SGF, so the parse and the
                // modified flag below are skipped for it.
                new Ugf2Sgf(controller.getSgf()).convert(str);
                return;
            } else if (url.endsWith(".gib") || url.endsWith(".GIB")) {
                sgf = new LegacyKifuConverter().convert(str);
            } else {
                sgf = extractGameTree(str);
            }
            // Parsed text marks the document as modified once parsing completes, because it was
            // not loaded from a local file.
            controller.getSgf().parseString(sgf, () -> controller.getSgf().setModified(true));
        } catch (IllegalSgfException e) {
            AbstractGobanController.logError(e);
        }
    }

    private static String extractGameTree(String str) throws IllegalSgfException {
        // cut out the text from the first '(' to the last ')'.
        int end;
        if ((end = str.lastIndexOf(")")) < 0) {
            // With no ')' the text is kept to its end: "(;A" gives "(;A".
            end = str.length() - 1;
        }
        int start;
        if ((start = str.indexOf("(")) < 0) {
            throw new IllegalSgfException("No GameTree");
        }
        // For "xx(;GM[1])yy", start is 2 and end is 9, giving "(;GM[1])"; for ")(", start 1 is not
        // below end 0, so it throws.
        if (end > str.length() - 1 || start >= end) {
            throw new IllegalSgfException("IndexOutOfBoundsException");
        }
        return str.substring(start, end + 1);
    }

}
