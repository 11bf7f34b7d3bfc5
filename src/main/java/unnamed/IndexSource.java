/*
 * Gives a count of entries and opens any entry by position, possibly failing with IOException.
 */
package unnamed;

import java.io.IOException;

public interface IndexSource {
    public IndexEntry openEntry(int pos) throws IOException;
    public int getCount();
}
