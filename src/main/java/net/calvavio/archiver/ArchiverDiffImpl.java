package net.calvavio.archiver;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import difflib.DiffUtils;
import difflib.Patch;
import difflib.PatchFailedException;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.SgfTreePath;
import net.calvavio.sgf.property.PropertyEvent;

/**
 * Implementation of the {@link Archiver} that keeps the history as diffs of the SGF text.
 * <p>
 * The text is split before every ';', '(' and ')', so a change of one node gives a small diff.
 */
public class ArchiverDiffImpl implements Archiver {

	/**
	 * Cap on a stack. The oldest entry is dropped past it.
	 */
	private static final int MAX_HISTORY = 30;

	private Sgf sgf;

	/**
	 * Patches from the older text to the newer one, newest last.
	 */
	private final LinkedList<Patch<String>> undoStack = new LinkedList<>();
	private final LinkedList<Patch<String>> redoStack = new LinkedList<>();

	/**
	 * The present text, split; null until the first snapshot.
	 */
	private List<String> current;

	/**
	 * While true, the listener ignores Sgf events, so a restore is not recorded as a new snapshot.
	 */
	private boolean restoring;

	/** The file a restore keeps; set back as the parse begins, before its end names the window. */
	private File restoredFile;

	private final ChangeListener listener = new ChangeListener();

	public ArchiverDiffImpl(Sgf sgf) {
		this.sgf = sgf;
	}

	/** Attaches the listener and records the present state as the baseline. */
	@Override
	public final synchronized void attach() {
		sgf.addListener(listener);
		current = split(sgf);
	}

	@Override
	public final synchronized void detach() {
		sgf.removeListener(listener);
		clear();
	}

	@Override
	public final synchronized void undo() {
		if (undoStack.isEmpty()) {
			return;
		}
		final Patch<String> patch = undoStack.removeLast();
		push(redoStack, patch);
		restore(patch.restore(current));
	}

	@Override
	public final synchronized void redo() {
		if (redoStack.isEmpty()) {
			return;
		}
		final Patch<String> patch = redoStack.removeLast();
		try {
			final List<String> lines = patch.applyTo(current);
			push(undoStack, patch);
			restore(lines);
		} catch (PatchFailedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final synchronized boolean canUndo() {
		return !undoStack.isEmpty();
	}

	@Override
	public final synchronized boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/** Forgets the state before the newest change; undo then goes back one step further. */
	@Override
	public final synchronized void dropLatest() {
		if (!undoStack.isEmpty()) {
			final List<String> before = undoStack.removeLast().restore(current);
			if (!undoStack.isEmpty()) {
				final List<String> older = undoStack.removeLast().restore(before);
				undoStack.addLast(DiffUtils.diff(older, current));
			}
		}
		redoStack.clear();
	}

	@Override
	public final synchronized void clear() {
		undoStack.clear();
		redoStack.clear();
		current = null;
		restoring = false;
	}

	/**
	 * Records the present text. The first snapshot only records a baseline; an unchanged text
	 * records nothing, and a new state makes the redo entries stale.
	 */
	@Override
	public final synchronized void snapshot() {
		Node node;
		if ((node = sgf.getCurrentNode()) != null && node.isEmpty()) {
			return;
		}
		final List<String> next = split(sgf);
		if (current != null) {
			final Patch<String> patch = DiffUtils.diff(current, next);
			if (patch.getDeltas().isEmpty()) {
				return;
			}
			push(undoStack, patch);
			redoStack.clear();
		}
		current = next;
	}

	@Override
	public final void setSgf(Sgf sgf) {
		this.sgf = sgf;
	}

	private static void push(LinkedList<Patch<String>> stack, Patch<String> patch) {
		stack.addLast(patch);
		if (stack.size() > MAX_HISTORY) {
			stack.removeFirst();
		}
	}

	private static List<String> split(Sgf sgf) {
		return Arrays.asList(sgf.getCollection().toString().split("(?=[;()])"));
	}

	/**
	 * Loads the text into the Sgf, keeping its file and the cursor.
	 */
	private void restore(List<String> lines) {
		restoring = true;
		try {
			restoredFile = sgf.getFile();
			final SgfTreePath path = sgf.getCursorPath();
			sgf.parseString(String.join("", lines));
			sgf.setCursorPath(path);
			sgf.setModified(true);
			current = lines;
		} finally {
			restoring = false;
		}
	}

	final class ChangeListener extends NoOpSgfListener {

		@Override
		public final void beforeOpenNewData() {
			// Opening new data wipes the history unless it comes from a restore, which keeps the file.
			if (!restoring) {
				synchronized (ArchiverDiffImpl.this) {
					undoStack.clear();
					redoStack.clear();
					current = null;
				}
			} else {
				sgf.setFile(restoredFile);
			}
		}

		@Override
		public final void parseFinished() {
			if (!restoring) {
				snapshot();
			}
		}

		@Override
		public final void treeStructureChanged(Node node) {
			// A node just added is still empty (the cursor is not on it yet); its move comes with the next event.
			if (!restoring && (node == null || !node.isEmpty())) {
				snapshot();
			}
		}

		@Override
		public final void sgfPropertyChanged(PropertyEvent propertyEvent) {
			if (!restoring) {
				snapshot();
			}
		}
	}
}
