/*
 * Opens a secondary index file and runs BaseIndex's incremental trie lookup over it. The
 * constructor checks the magic header, reads the slot count, derives the fixed node size, and
 * reads the root node that follows. Each node is a number of offsets, a base offset and a child
 * bitmap. Results come back wrapped in OffsetList objects.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

public final class SecondaryIndex extends BaseIndex {
	public static final byte[] magic = new byte[] {
		'd', 'w', 's', 'x'
	};

	private IndexNode rootNode;
	private int slotCount;

	public SecondaryIndex(String directoryPath, String filename,
			TextMatcher matcher) throws IOException {
		this.matcher = matcher;

		reader = new ChunkedDataInput(directoryPath + "/" + filename);

		byte[] header = new byte[4];
		reader.readBytes(header);

		if (!ResourceLoader.matchesHeader(header, magic)) {
			reader.close();
			throw new IllegalArgumentException("Passed index is not "
				+ "a well written secondary index");
		}

		slotCount = reader.readInt();

		// entrySize is 4 bytes per slot, plus 4 for the base offset, plus one bit per letter
		// rounded up to whole bytes. For example, 3 slots and 28 letters give 12 + 4 + 4 = 20.
		entrySize = 4*slotCount + 4 + (matcher.getLetters().length + 7)/8;

		rootNode = new IndexNode();

		readNode(rootNode);

		reset();
	}

	/**
	 * The reader must already be positioned at the node. The fields are read in the order that
	 * entrySize counts them.
	 */
	protected final void readNode(IndexNode node) {
		node.offsets = new long[slotCount];

		for (int i = 0; i < slotCount; i++)
			node.offsets[i] = reader.readInt();

		node.baseOffset = reader.readInt();
		node.bitmap = new int[(matcher.getLetters().length + 7)/8];

		for (int i = 0; i < node.bitmap.length; i++)
			node.bitmap[i] = reader.read();
	}

	/**
	 * A fresh stack holding only the root, with an empty path, makes the next lookup start from
	 * the top.
	 */
	public final void reset() {
		stack = new Stack();
		path = "";
		lastFound = null;

		stack.push(rootNode);
	}

	protected final IndexView search(String query) {
		long[] data;

		if ((data = lookup(query)) == null)
			return null;
		else return new OffsetList(this, data);
	}

	/**
	 * This returns the deepest matched node's offsets from the last lookup, even when the exact
	 * query failed.
	 */
	public final IndexView current() {
		if (lastFound == null)
			return null;
		else return new OffsetList(this, lastFound);
	}
}
