/*
 * Declares undo and redo history operations for an Sgf, plus snapshotting, attaching and
 * detaching.
 */
package net.calvavio.archiver;

import net.calvavio.sgf.Sgf;

public interface Archiver {
	void attach();

	void detach();

	void undo();

	void redo();

	boolean canUndo();

	boolean canRedo();

	void dropLatest();

	/**
	 * Clears internal data.
	 */
	void clear();

	void snapshot();

	void setSgf(Sgf sgf);
}
