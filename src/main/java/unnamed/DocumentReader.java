/*
 * Reads entries from a documents file: a 4-byte magic header, a count of key names, then the names
 * themselves. Each entry at a given offset is one UTF string per key, in key order. Entries are
 * kept in a 40-slot cache ordered from most to least recently used.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class DocumentReader {
	private ChunkedDataInput reader;
	private Vector keys;
	private IndexEntry[] pageCache;
	private long[] pageOffsets;

	private static byte[] magic = new byte[] {
		'd', 'a', 'w', 'y'
	};

	public DocumentReader(String filename) {
		reader = new ChunkedDataInput(filename);

		try {
			byte[] header = new byte[4];
			reader.readBytes(header);

			// A header that does not match closes the file and fails construction.
			if (!ResourceLoader.matchesHeader(header, magic)) {
				reader.close();
				throw new IllegalArgumentException("not a valid documents file!");
			}

			int keyCount = reader.readInt();
			keys = new Vector(keyCount);

			// Key order here sets the order of the values read for each entry.
			while (keyCount-- > 0)
				keys.addElement(reader.readUTF());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// pageOffsets[i] is the file offset of the entry held in pageCache[i].
		pageCache = new IndexEntry[40];
		pageOffsets = new long[pageCache.length];
	}

	public synchronized IndexEntry getPage(long pageOffset)
			throws IOException {
		// On a cache hit, the entries in front of the found slot shift back by one, and the found
		// entry moves to the front.
		for (int i = 0; i < pageOffsets.length; i++) {
			if (pageOffsets[i] == pageOffset) {
				IndexEntry page = pageCache[i];

				while (i > 0) {
					pageCache[i] = pageCache[i - 1];
					pageOffsets[i] = pageOffsets[i - 1];
					i--;
				}

				pageCache[0] = page;
				pageOffsets[0] = pageOffset;
				return page;
			}
		}

		reader.seek(pageOffset);
		IndexEntry page = new IndexEntry();
		Enumeration iterator = keys.elements();

		while (iterator.hasMoreElements()) {
			String k = (String)iterator.nextElement();
			String v;

			// Empty values are not stored, so the entry holds only the keys that have text.
			if ((v = reader.readUTF()).length() > 0)
				page.put(k, v);
		}

		// On a miss, every slot shifts back by one, which drops the last slot, and the new entry
		// takes the front.
		for (int i = pageCache.length - 1; i > 0; i--) {
			pageCache[i] = pageCache[i - 1];
			pageOffsets[i] = pageOffsets[i - 1];
		}

		pageCache[0] = page;
		pageOffsets[0] = pageOffset;

		return page;
	}
}
