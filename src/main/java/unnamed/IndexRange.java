/*
 * Exposes rows start to end - 1 of a PrimaryIndex as a zero-based view; for example, start 10 and
 * end 14 give size 4, and local index 2 reads the offset of row 12.
 */
package unnamed;

final class IndexRange implements IndexView {
    private final int start;
    private final int end;
    private PrimaryIndex owner;

    public IndexRange(PrimaryIndex index, int start, int end) {
        this.owner = index;
        this.start = start;
        this.end = end;
    }

    public final int size() {
        return end - start;
    }

    public final long offsetAt(int localIndex) {
        return PrimaryIndex.readOffset(owner, localIndex + start);
    }

    public final int toAbsolute(int localIndex) {
        return localIndex + start;
    }
}
