/*
 * Supplies each next segment stream and learns how many bytes were consumed.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource {
	public abstract InputStream nextStream();

	public abstract void advance(long offset);
}
