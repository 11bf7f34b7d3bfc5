/*
 * Runs PrimaryIndex over the shipped /dictionary english index with DefaultTextMatcher, and turns
 * each found row into its word by reading the row's page from the documents file. search keeps the
 * deepest node it matched, readable through current(), so the asserts within a test rely on their
 * order. Each test method runs on a new instance, so it starts with a fresh index and page cache.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Lookups in the shipped dictionary's english index, and its documents file.
 */
public class IndexTest {
    private final DocumentReader documents = new DocumentReader("/dictionary/documents");
    private final PrimaryIndex index;

    public IndexTest() throws IOException {
        index = new PrimaryIndex("/dictionary", "english", new DefaultTextMatcher());
    }

    /**
     * Reads every row's page and takes its english value, in row order.
     */
    private List<String> words(IndexView rows) throws IOException {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++)
            words.add((String) documents.getPage(rows.offsetAt(i)).get("english"));
        return words;
    }

    @Test
    public void lookupNarrowsAndWidensAlongTheQuery() throws IOException {
        assertEquals(17, index.search("c").size());
        assertEquals(asList("cake", "camel", "candle", "car", "cat"), words(index.search("ca")));
        // Case and punctuation are dropped before the lookup, so "Car!" is looked up as "car".
        assertEquals(asList("car"), words(index.search("Car!")));
        assertEquals(asList("cold", "color"), words(index.search("col")));
        assertEquals(asList("bird", "boat", "book", "bread"), words(index.search("b")));
        assertEquals(asList("tea", "teacher"), words(index.search("tea")));
    }

    @Test
    public void theChildIsFoundByCountingTheBitsBelowItsLetterInEveryByte() throws IOException {
        // w has children a, e and i; t is the 15th child of the root, past two full bitmap bytes
        assertEquals(asList("window"), words(index.search("wi")));
        assertEquals(asList("teacher"), words(index.search("teacher")));
        assertEquals(asList("weekend"), words(index.search("we")));
    }

    @Test
    public void aQueryThatMatchesNothingKeepsItsDeepestMatchAndAnEmptyOneResets() throws IOException {
        assertNull(index.search("cx"));
        // The failed "cx" leaves current() at c and its 17 rows.
        assertEquals(17, index.current().size());
        assertNull(index.search("teacherx"));
        assertNull(index.search("zebra"));
        // "42" folds to no letters at all, which clears current().
        assertNull(index.search("42"));
        assertNull(index.current());
    }

    @Test
    public void aPageStaysCachedWhileItIsAmongTheFortyLastRead() throws IOException {
        IndexView rows = new IndexRange(index, 0, 52);
        IndexEntry first = documents.getPage(rows.offsetAt(0));
        IndexEntry second = documents.getPage(rows.offsetAt(1));
        // Pages 0 to 39 have now been read, filling the cache's forty places, and page 0 is read
        // again at once.
        for (int i = 2; i < 40; i++)
            documents.getPage(rows.offsetAt(i));
        assertSame(first, documents.getPage(rows.offsetAt(0)));
        // Page 40 takes a place from the page read longest ago, which is page 1 because page 0 was
        // just read again.
        documents.getPage(rows.offsetAt(40));
        assertSame(first, documents.getPage(rows.offsetAt(0)));
        // Page 1 is read from the file again: a new object with the same entries.
        IndexEntry again = documents.getPage(rows.offsetAt(1));
        assertNotSame(second, again);
        assertEquals(second, again);
    }
}
