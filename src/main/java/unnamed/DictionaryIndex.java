package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A dictionary stored under one resource path: its documents file basePath/documents and one
 * PrimaryIndex a key, basePath/key, opened on the first lookup of that key.
 */
public final class DictionaryIndex {
    private final String basePath;
    private final DocumentReader documents;
    private final Hashtable indexes = new Hashtable();

    public DictionaryIndex(String basePath) {
        this.basePath = basePath;
        documents = new DocumentReader(basePath + "/documents");
    }

    /**
     * Looks query up in the index of key, read with matcher's letters. Returns null when nothing
     * matches. The rows are read while the list paints, so they share this object's lock with the
     * lookups.
     */
    public synchronized IndexSource open(String key, String query, TextMatcher matcher) {
        PrimaryIndex index;
        if ((index = (PrimaryIndex)indexes.get(key)) == null) {
            try {
                index = new PrimaryIndex(basePath, key, matcher);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            indexes.put(key, index);
        }

        final IndexView rows;
        if ((rows = index.search(query)) == null)
            return null;

        return new IndexSource() {
            public IndexEntry openEntry(int pos) throws IOException {
                synchronized (DictionaryIndex.this) {
                    return documents.getPage(rows.offsetAt(pos));
                }
            }

            public int getCount() {
                return rows.size();
            }
        };
    }
}
