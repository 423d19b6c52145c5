package net.calvavio.archiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.property.PropertyEvent;

/**
 * Implementation of the {@link Archiver}.
 *
 */
public class ArchiverImpl implements Serializable, Archiver {

	private static final long serialVersionUID = 1L;

	/**
	 * Cap on a stack. The oldest entry is dropped when snapshot grows undoStack or undo grows
	 * redoStack past it.
	 */
	private static final int MAX_HISTORY = 30;

	private Sgf sgf;

	/**
	 * Serialized Sgf snapshots, newest last. currentData is the present state and sits on neither
	 * stack.
	 */
	private LinkedList<byte[]> undoStack = new LinkedList<byte[]>();
	private LinkedList<byte[]> redoStack = new LinkedList<byte[]>();

	private byte[] currentData;
	private String currentText;
	/**
	 * While true, the listener ignores Sgf events, so a restore is not recorded as a new snapshot.
	 */
	private transient boolean restoring;

	/**
	 * Background executor taking the snapshots.
	 */
	private transient ExecutorService executor;

	/**
	 * Change listener (the archiver may attach/dettach it and need to use same
	 * instance).
	 * <p>
	 * Observes sgf changes and takes snapshots of them.
	 */
	private final transient ChangeListener2 listener;

	/**
	 * @param sgf     Sgf to archive.
	 */
	private ArchiverImpl(Sgf sgf) {
		this.sgf = sgf;
		this.listener = new ChangeListener2();
		
		sgf.addListener(listener);
	}

	private void copyFrom(ArchiverImpl other) {
		// Shares the other instance's lists rather than copying them.
		this.undoStack = other.undoStack;
		this.redoStack = other.redoStack;
		this.currentData = other.currentData;
		this.restoring = other.restoring;
		this.currentText = other.currentText;
	}

	/** @see net.calvavio.archiver.Archiver#attach() */
	@Override
	public final void attach() {
		sgf.addListener(listener);
	}

	/** @see net.calvavio.archiver.Archiver#detach() */
	@Override
	public final void detach() {
		try {
			if (executor != null) {
				// Gives queued snapshots up to 100 ms. An interrupt ends the wait and is ignored.
				executor.shutdown();
				executor.awaitTermination(100, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {}
		sgf.removeListener(listener);
		undoStack.clear();
		redoStack.clear();
		currentData = null;
		currentText = null;
	}

	/** @see net.calvavio.archiver.Archiver#undo() */
	@Override
	public final synchronized void undo() {
		if (undoStack.isEmpty()) {
			return;
		}
		byte[] undoData = undoStack.removeLast();
		if (undoData == null) {
			return;
		}
		// Present state goes to redo unless it equals the newest redo entry. Arrays.equals treats
		// two nulls as equal.
		byte[] lastRedo = redoStack.isEmpty() ? null : redoStack.getLast();
		if (!Arrays.equals(lastRedo, currentData)) {
			redoStack.addLast(currentData);
			if (redoStack.size() > MAX_HISTORY)
				redoStack.removeFirst();
		}
		// currentData changes only if undoData deserializes. The entry is already popped either
		// way.
		restore(undoData);
	}

	/** @see net.calvavio.archiver.Archiver#redo() */
	@Override
	public final synchronized void redo() {
		if (redoStack.isEmpty())
			return;
		byte[] redoData = redoStack.removeLast();
		if (redoData == null) {
			return;
		}
		// Mirrors undo: the present state goes back on undoStack before moving to redoData.
		undoStack.addLast(currentData);
		restore(redoData);
	}

	/** @see net.calvavio.archiver.Archiver#canUndo() */
	@Override
	public final synchronized boolean canUndo() {
		return !undoStack.isEmpty();
	}

	/** @see net.calvavio.archiver.Archiver#canRedo() */
	@Override
	public final synchronized boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/** @see net.calvavio.archiver.Archiver#dropLatest() */
	@Override
	public final synchronized void dropLatest() {
		// Drops the newest entry, then makes the next one current. With a single entry,
		// currentData stays.
		if (!undoStack.isEmpty()) {
			undoStack.removeLast();
		}
		if (!undoStack.isEmpty()) {
			currentData = undoStack.removeLast();
		}
		redoStack.clear();
	}

	/**
	 * Saves the snapshot.
	 * 
	 * @see net.calvavio.archiver.Archiver#snapshot()
	 */
	@Override
	public final void snapshot() {
		// Runs on the single-thread executor, so snapshots are applied in submission order.
		Runnable delegate = () -> {
			synchronized (ArchiverImpl.this) {
			Node node;
			if ((node = sgf.getCurrentNode()) != null
					&& node.isEmpty()) {
				return;
			}
			byte[] newData;
			if ((newData = serialize(sgf)) != null) {
				String newText = sgf.getCollection().toString();
				// The first snapshot only records a baseline. Later ones push the old state only
				// when the collection text changed.
				if (currentData != null) {
					if (!newText.equals(currentText)) {
						undoStack.addLast(currentData);
						if (undoStack.size() > MAX_HISTORY)
							undoStack.removeFirst();
					}
				}
				currentData = newData;
				currentText = newText;
				// Any new state makes the redo entries stale.
				if (!redoStack.isEmpty()) {
					redoStack.clear();
				}
			}
			}
		};

		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(delegate);
	}

	private ExecutorService getExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/** @see net.calvavio.archiver.Archiver#setSgf(net.calvavio.sgf.Sgf) */
	@Override
	public final void setSgf(Sgf sgf) {
		this.sgf = sgf;
	}

	/** @see net.calvavio.archiver.Archiver#clear() */
	@Override
	public final void clear() {
		undoStack.clear();
		redoStack.clear();
		currentText = null;
		currentData = null;
		restoring = false;
	}

	/**
	 * Returns an aproximation of the total size taken by all entries of this history.
	 *
	 * @return Number of bytes used by all entries (serialized).
	 */
	private long totalBytes() {
		long size = 0;
		for (byte[] entry : undoStack) {
			size += entry.length;
		}
		for (byte[] entry : redoStack) {
			size += entry.length;
		}
		if (currentData != null) {
			size += currentData.length;
		}
		if (currentText != null) {
			// Counted in the platform default charset.
			size += currentText.getBytes().length;
		}
		return size;
	}

	/**
	 * Deserializes data to an Sgf.
	 *
	 * @param data The raw data to be deserialized.
	 * @return The Sgf or null in case of an error.
	 */
	private static Sgf deserialize(byte[] data) {
		// Any failure, including a non-Sgf object, yields null.
		Sgf newSgf = null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Object object = in.readObject();
			newSgf = (Sgf) object;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newSgf;
	}

	/**
	 * Serializes an Sgf.
	 *
	 * @param sgf The Sgf to serialize.
	 * @return The Sgf serialized to the byte array, or null in case of an error.
	 */
	private static byte[] serialize(Sgf sgf) {
		byte[] object = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(sgf);
			out.close();
			object = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Saves the given snapshot as the current data and loads it into the sgf, if it can be
	 * deserialized.
	 *
	 * @param byteData Serialized snapshot.
	 */
	synchronized private void restore(byte[] byteData) {
		try {
			// The flag is cleared in finally, so a failed restore cannot leave events ignored.
			restoring = true;
			Sgf newSgf = deserialize(byteData);
			if (newSgf != null) {
				currentData = byteData;
				currentText = newSgf.getCollection().toString();
				sgf.parseString(currentText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			restoring = false;
		}
	}

	final class ChangeListener2 extends NoOpSgfListener {
		
        private ArchiverImpl archiver = ArchiverImpl.this;	

		@Override
		public final void beforeOpenNewData() {
			// Opening new data wipes history unless it comes from a restore.
			if (!archiver.restoring) {
				archiver.undoStack.clear();
				archiver.redoStack.clear();
				archiver.currentData = null;
			}
		}

		@Override
		public final synchronized void sgfInitialized() {
			if (!archiver.restoring) {
				archiver.snapshot();
			}
		}

		@Override
		public final synchronized void treeStructureChanged(Node node) {
			if (!archiver.restoring) {
				archiver.snapshot();
			}
		}

		@Override
		public final void sgfPropertyChanged(PropertyEvent propertyEvent) {
			if (!archiver.restoring) {
				archiver.snapshot();
			}
		}
	}
}
