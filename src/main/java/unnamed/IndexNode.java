/*
 * Holds one trie node: result offsets, child-letter bitmap, first-child file offset.
 */
package unnamed;

final class IndexNode {
	long[] offsets;
	int[] bitmap;
	long baseOffset;
}
