package unnamed;

/**
 * The rows an index lookup found, each read as its page offset in the documents file.
 */
public interface IndexView {
    public int size();

    public long offsetAt(int localIndex);

    public int toAbsolute(int localIndex);
}
