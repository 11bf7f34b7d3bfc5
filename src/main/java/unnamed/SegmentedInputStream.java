/*
 * Joins a series of fixed-length segment streams into one input stream. Each read, skip or bulk
 * read counts down remaining and reports the consumed bytes to the StreamSource through advance.
 * When a segment is used up, the source's nextStream replaces the current one. Bulk reads that
 * cross a boundary fill the rest of the current segment and then recurse into the next one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SegmentedInputStream extends InputStream {
	private InputStream current;
	private final StreamSource source;
	/**
	 * remaining is the number of bytes left in the current segment; segmentLength is what each new
	 * segment starts with.
	 */
	private int remaining, segmentLength;

	public SegmentedInputStream(InputStream current, StreamSource source,
			int segmentLength) {
		this.current = current;
		this.source = source;
		this.remaining = segmentLength;
		this.segmentLength = segmentLength;
	}

	/**
	 * This swaps in a stream for a fresh segment with a full byte count, without calling advance.
	 */
	public final void setStream(InputStream replacement) {
		current = replacement;
		remaining = segmentLength;
	}

	public final int available() throws IOException {
		return current.available();
	}

	public final void close() throws IOException {
		current.close();
	}

	public final boolean equals(Object obj) {
		return current.equals(obj);
	}

	public final int hashCode() {
		return current.hashCode();
	}

	public final void mark(int readlimit) {
		current.mark(readlimit);
	}

	public final boolean markSupported() {
		return false;
	}

	/**
	 * Each call counts one byte; on the last byte of a segment, the next stream is opened right
	 * away.
	 */
	public final int read() throws IOException {
		int result = current.read();

		source.advance(1);
		remaining--;

		if (remaining == 0) {
			current = source.nextStream();
			remaining = segmentLength;
		}

		return result;
	}

	public final int read(byte[] b) throws IOException {
		// A read across the boundary takes the rest of this segment, then reads the remainder
		// recursively, so it can span several segments. Each stream is read until it has given
		// all that is asked of it, so b.length bytes are read.
		if (b.length > remaining) {
			new DataInputStream(current).readFully(b, 0, remaining);
			int offset = remaining;
			byte[] rest = new byte[b.length - remaining];

			source.advance(remaining);
			current = source.nextStream();
			remaining = segmentLength;

			read(rest);
			System.arraycopy(rest, 0, b, offset, rest.length);

			if (remaining == 0) {
				current = source.nextStream();
				remaining = segmentLength;
			}

			return b.length;
		} else {
			new DataInputStream(current).readFully(b);
			source.advance(b.length);
			remaining -= b.length;

			if (remaining == 0) {
				current = source.nextStream();
				remaining = segmentLength;
			}

			return b.length;
		}
	}

	/**
	 * This works like read(byte[]) but fills from off. For example, with segmentLength 100,
	 * remaining 3 and len 10, it reads 3 bytes here and 7 from the next segment, which leaves 93.
	 */
	public final int read(byte[] b, int off, int len) throws IOException {
		if (len > remaining) {
			new DataInputStream(current).readFully(b, off, remaining);
			int offset = remaining;
			byte[] rest = new byte[len - remaining];

			source.advance(remaining);
			current = source.nextStream();
			remaining = segmentLength;

			read(rest);
			System.arraycopy(rest, 0, b, off + offset, rest.length);

			if (remaining == 0) {
				current = source.nextStream();
				remaining = segmentLength;
			}

			return len;
		} else {
			new DataInputStream(current).readFully(b, off, len);
			source.advance(len);
			remaining -= len;

			if (remaining == 0) {
				current = source.nextStream();
				remaining = segmentLength;
			}

			return len;
		}
	}

	public final void reset() throws IOException {
		current.reset();
		remaining = segmentLength;
	}

	/**
	 * When the skip crosses a boundary, the rest of the segment is skipped, advance gets the count
	 * actually skipped, and the remainder is skipped recursively. Otherwise remaining and advance
	 * both use n.
	 */
	public final long skip(long n) throws IOException {
		long result;

		if (remaining < n) {
			long skipped = current.skip(remaining);
			source.advance(skipped);
			current = source.nextStream();
			remaining = segmentLength;
			result = skipped + skip(n - skipped);
		} else {
			remaining -= n;

			source.advance(n);
			result = current.skip(n);
		}

		if (remaining == 0) {
			current = source.nextStream();
			remaining = segmentLength;
		}

		return result;
	}

	public final String toString() {
		return current.toString();
	}
}
