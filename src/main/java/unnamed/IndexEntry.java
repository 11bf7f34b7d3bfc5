package unnamed;

import java.util.Hashtable;

/**
 * One page of a documents file: key name to its text.
 */
public final class IndexEntry extends Hashtable {
}
