package unnamed;

/**
 * Offset list from a SecondaryIndex with trailing zero entries trimmed. The index argument is not
 * used.
 */
final class OffsetList implements IndexView {
    private long[] values;

    public OffsetList(SecondaryIndex index, long[] numbers) {
        int length = numbers.length;
        do {
            length--;
        } while (length >= 0 && numbers[length] == 0L);

        // Example: {5, 9, 0, 0} keeps {5, 9}, and {0, 0} keeps nothing. With no trailing zero the
        // passed array is kept as is, without a copy.
        if (length != numbers.length - 1) {
            values = new long[length + 1];
            System.arraycopy(numbers, 0, values, 0, length + 1);
        } else
            values = numbers;
    }

    public final int size() {
        return values.length;
    }

    /**
     * The offsets are not a contiguous row range, so there is no absolute row to map to.
     */
    public final int toAbsolute(int localIndex) {
        throw new RuntimeException("operation not supported");
    }

    public final long offsetAt(int localIndex) {
        return values[localIndex];
    }
}
