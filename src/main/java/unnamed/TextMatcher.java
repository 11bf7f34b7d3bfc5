package unnamed;

/**
 * Folds text to the letters of an alphabet; the indexes walk their letter trees with it.
 */
public interface TextMatcher {
    /**
     * The query folded to letters of getLetters(), or null when none is left.
     */
    public char[] normalize(String text);

    /**
     * The alphabet in index order; its length sets the bitmap width of an index node.
     */
    public char[] getLetters();
}
