/*
 * Opens an index under basePath/name, with its row offsets under basePath/name/_offsets, reading
 * both through ChunkedDataInput. After checking a 4-byte header, it reads the root node and resets
 * the walk to it. search turns the pair of longs from the inherited lookup into an IndexRange,
 * whose rows readOffset maps to offsets.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

public final class PrimaryIndex extends BaseIndex {
    public static final byte[] MAGIC = { 'd', 'w', 'p', 'x' };

    private ChunkedDataInput offsetsFile;
    private IndexNode rootNode;

    public PrimaryIndex(String basePath, String name, TextMatcher matcher) throws IOException {
        this.matcher = matcher;

        reader = new ChunkedDataInput(basePath + "/" + name);
        offsetsFile = new ChunkedDataInput(basePath + "/" + name + "/_offsets");

        byte[] b = new byte[4];
        reader.readBytes(b);
        if (!ResourceLoader.matchesHeader(b, MAGIC)) {
            reader.close();
            offsetsFile.close();
            throw new IllegalArgumentException("Passed index is not a well written primary index");
        }

        // Each node is three 4-byte ints plus one bit per letter rounded up to whole bytes; 30
        // letters give 12 + 4 = 16.
        this.entrySize = (4 * 3) + (matcher.getLetters().length + 7) / 8;

        rootNode = new IndexNode();
        // The root node follows the header directly.
        readNode(rootNode);
        // Must follow readNode, since reset pushes rootNode.
        reset();
    }

    public final void reset() {
        stack = new Stack();
        path = "";
        stack.push(rootNode);
        lastFound = null;
    }

    protected final void readNode(IndexNode node) {
        node.offsets = new long[2];
        node.offsets[0] = reader.readInt();
        node.offsets[1] = reader.readInt();
        node.baseOffset = reader.readInt();

        node.bitmap = new int[(matcher.getLetters().length + 7) / 8];
        // Each bitmap byte is stored in its own int.
        for (int i = 0; i < node.bitmap.length; i++)
            node.bitmap[i] = reader.read();
    }

    public final IndexView search(String key) {
        long[] match;
        // lookup yields start and end, with end exclusive as IndexRange.size shows; null means no
        // match.
        return (match = lookup(key)) == null ? null
            : new IndexRange(this, (int)match[0], (int)match[1]);
    }

    public final IndexView current() {
        return lastFound == null ? null
            : new IndexRange(this, (int)lastFound[0], (int)lastFound[1]);
    }

    static long readOffset(PrimaryIndex index, int rowIndex) {
        // Offsets are 4-byte ints, one per row, so row 3 sits at byte 12.
        index.offsetsFile.seek(rowIndex << 2);
        return index.offsetsFile.readInt();
    }
}
