package unnamed;

/**
 * Told by the result list when the user asks to go back to the search field.
 */
public interface ResultsListener {
    public void focusSearchField();
}
